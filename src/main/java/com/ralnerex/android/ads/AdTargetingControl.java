/*
 * Keeps the user's ad targeting age and gender. It reads them lazily from the injected
 * preferences, saves them locally and to the server, or takes them from a tag string. Saving
 * writes through AppControl's preferences and queues a SaveTargetingTask on the network executor.
 * Parsing sets the cache directly and reports it with the current user id.
 */
package com.ralnerex.android.ads;

import android.content.SharedPreferences;
import android.util.Log;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.Gender;

public final class AdTargetingControl {

    /**
     * Filled by getTargetingInfo or parseTargetingTag; saveTargetingInfo leaves it unchanged.
     */
    private AdTargeting targetingInfo;
    private final SharedPreferences preferences;

    protected AdTargetingControl(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public final AdTargeting getTargetingInfo() {
        if (targetingInfo == null) {
            AdTargeting targeting = null;
            int age = preferences.getInt("age", -1);
            // Ages under 13, including the missing-key default of -1, give null. A null cache
            // makes the next call read preferences again.
            if (age >= 13) {
                String genderStr = preferences.getString("gender", null);
                // Gender stays null unless the stored string equals the code of Gender.MALE or Gender.FEMALE.
                Gender gender = null;
                if (Gender.MALE.getValue().equals(genderStr)) {
                    gender = Gender.MALE;
                } else if (Gender.FEMALE.getValue().equals(genderStr)) {
                    gender = Gender.FEMALE;
                }
                targeting = new AdTargeting(age, gender);
            }
            targetingInfo = targeting;
        }

        return targetingInfo;
    }

    public final void saveTargetingInfo(Gender gender, int age) {
        // Under 13 only the provided flag is stored, so no age or gender is saved or sent.
        if (age < 13) {
            markInfoProvided();
        } else {
            String info = "saving info: " + gender + ", " + age;

            final SharedPreferences.Editor edit = AppControl.getInstance().getPreferences().edit();
            edit.putBoolean("targeting_info_provided", true);
            edit.putInt("age", age);
            // gender must be non-null on this path, since its code is read directly.
            edit.putString("gender", gender.getValue());
            edit.commit();

            final AppControl appControl = AppControl.getInstance();
            appControl.getNetworkExecutor()
                    .execute(new SaveTargetingTask(this, appControl, gender, age));
        }
    }

    public final void markInfoProvided() {
        AppControl.getInstance().getPreferences().edit().putBoolean("targeting_info_provided", true).commit();
    }

    public final void parseTargetingTag(String tarid) {
        if (tarid != null) {
            int age = -1;
            Gender gender = null;
            // The tag is id:value pairs split by ';', e.g. "1:1;2:25" gives FEMALE and 25; parts
            // without ':' are skipped.
            for (String attrib : tarid.split(";")) {
                if (!attrib.contains(":")) {
                    continue;
                }
                // Limit -1 keeps an empty value, so "1:" still has two parts and gives MALE.
                String[] nameValue = attrib.split(":", -1);
                if ("1".equals(nameValue[0])) { // gender
                    gender = "1".equals(nameValue[1]) ? Gender.FEMALE : Gender.MALE;
                } else if ("2".equals(nameValue[0])) { //age
                    try {
                        age = Integer.parseInt(nameValue[1]);
                        // Above 200 both fields are discarded and parsing stops; a non-numeric age
                        // only logs and keeps the earlier value.
                        if (age > 200) {
                            gender = null;
                            age = -1;
                            break;
                        }
                    } catch (NumberFormatException ne) {
                        Log.w("BannerControl", "Could not parse age from tarid!");
                    }
                }
            }
            // A negative or absent age leaves the cache as it was; unlike getTargetingInfo, no
            // minimum of 13 applies here.
            if (age >= 0) {
                targetingInfo = new AdTargeting(age, gender);
                markInfoProvided();
            }

            try {
                FlurryLogger.getInstance();
                // Any failure while reporting, such as no current account, is swallowed so parsing
                // itself never throws.
                FlurryLogger.setUserDetails(AppControl.getInstance().getAccountControl().getCurrentAccountInfo().getUserId(), targetingInfo);
            } catch (Exception ignore) {

            }
        }
    }
}
