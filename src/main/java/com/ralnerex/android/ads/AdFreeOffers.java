/*
 * Keeps an ad-free period earned through Flurry offers, plus the cached list of offers that earn
 * it. The period end is stored in default shared preferences as epoch milliseconds, with -1
 * meaning none. handleOfferCallback writes it, and isAdFree reads it and clears it once past; both
 * offer-callback paths then ask the ad control to re-evaluate availability. refreshOffers and
 * getOffers share the cached list under the instance lock, and acceptOffer checks a clicked id
 * against that cache before sending it on.
 */
package com.ralnerex.android.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.domain.account.EAccount;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents offers provided by a 3rd party offer management provider.
 */
public final class AdFreeOffers {
    /**
     * Holds the result of the last refreshOffers fetch; it stays null until a fetch assigns it.
     */
    private List<com.flurry.android.h> flurryOffers;

    /**
     * A null date is written as -1, which getAdFreeUntil reads back as null because it accepts
     * only positive values; commit writes synchronously before returning.
     */
    private static void saveAdFreeUntil(final Date adFreeUntil) {
        long savedValue;
        if (adFreeUntil != null) {
            savedValue = adFreeUntil.getTime();
        } else {
            savedValue = -1L;
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppControl.getInstance2().getContext());
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("flurry_app_install_date", savedValue);
        editor.commit();
    }

    /**
     * Searches the cached offers linearly; with no cache or no match, a toast is shown and the
     * method returns without accepting.
     */
    public void acceptOffer(final Activity activity, final long offerId) {
        // double check that we know such an offer and that the offer id is not bogus
        com.flurry.android.h foundOffer = null;

        if (flurryOffers != null) {
            for (final com.flurry.android.h oneOffer : flurryOffers) {
                if (oneOffer.a() == offerId) {
                    foundOffer = oneOffer;
                    break;
                }
            }
        }

        if (foundOffer == null) {
            Log.e("AppCircleOffersControl", "Oops! Accepted offer not found!");
            try {
                AndroidUtils.showToastText(activity, "Oops! Could not find the offer you just clicked.. Sorry!", Toast.LENGTH_SHORT,
                        false);
                return;
            } catch (Exception e) {
                Log.e("AppCircleOffersControl", "Could not warn about invalid offers state", e);
            }
        }

        final EAccount ralnerexAccount = AppControl.getInstance2().getAccountControl().getCurrentAccountInfo();

        // pass the user id, platform and price along with the accepted offer
        com.flurry.android.f.c();
        if (ralnerexAccount != null) {
            com.flurry.android.f.a("_eid", ralnerexAccount.getUserId());
        }
        com.flurry.android.f.a("_v", "ANDROID");
        com.flurry.android.f.a("p", foundOffer.d() + "");
        com.flurry.android.f.b();

        com.flurry.android.b_2.a(activity, offerId);
    }

    /**
     * Stored values of zero or below, including the -1 default for a missing key, come back as
     * null.
     */
    public static Date getAdFreeUntil() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppControl.getInstance2().getContext());
        long adFreeUntilLong = preferences.getLong("flurry_app_install_date", -1L);
        Date adFreeUntil = null;
        if (adFreeUntilLong > 0L) {
            adFreeUntil = new Date(adFreeUntilLong);
        }
        return adFreeUntil;
    }

    public void handleOfferCallback(final LoginInfo loginInfo) {
        // 20160 minutes is 14 days; a positive "p" parameter doubles it to 40320 minutes, 28 days.
        int minutes = 20160; // defaults to two weeks

        // Only the exact string "TRUE" clears the period; "true" or a missing value falls through
        // to granting a new one. Clearing logs "CLEAR" as the period and shows no end date.
        if ("TRUE".equals(loginInfo.getParameter("clearCurrent"))) {
            // special purpose clear current offer, reset to regular ads served
            AppControl.getInstance2().getUiControl().showMessage("Congratulations, your ads will no longer be removed. ;-)");

            saveAdFreeUntil(null);

            // let the ads control re-evaluate whether ads are shown
            AppControl.getInstance2().getAdControl().updateAdAvailability();
            final Map<String, String> params = new HashMap<String, String>(2);
            params.put("period-minutes", "CLEAR");
            params.put("type", "flurry");
            FlurryLogger.getInstance();
            FlurryLogger.logEvent(FlurryLogger.EventType.OFFER_CALLBACK_RECEIVED, params);

            return;
        }

        try {
            // A missing or non-numeric "p" makes parseInt throw NumberFormatException, which is
            // logged and keeps the two-week default; zero or a negative value also keeps it.
            final int p = Integer.parseInt(loginInfo.getParameter("p"));
            if (p > 0) {
                minutes = 40320; // four weeks
            }
        } catch (final NumberFormatException nfe) {
            Log.w("AppCircleOffersControl", "Could not parse price parameter");
        }

        // The period counts from now, not from any stored end, so a new callback replaces the old
        // period: a two-week grant followed a day later by another ends 15 days after the first.
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        final Date newAdsFreeDate = calendar.getTime();

        // Saved before the ad control re-evaluates, because updateAdAvailability reads the stored
        // date through isAdFree.
        saveAdFreeUntil(newAdsFreeDate);

        // Failures while notifying, logging or formatting are only logged; the saved date stays in
        // place.
        try {
            // let the ads control re-evaluate whether ads are shown
            AppControl.getInstance2().getAdControl().updateAdAvailability();

            final Map<String, String> params = new HashMap<String, String>(2);
            params.put("period-minutes", minutes + "");
            params.put("type", "flurry");
            FlurryLogger.getInstance();
            FlurryLogger.logEvent(FlurryLogger.EventType.OFFER_CALLBACK_RECEIVED, params);

            final DateFormat df = android.text.format.DateFormat.getMediumDateFormat(AppControl.getInstance2()
                    .getContext());
            AppControl.getInstance2().getUiControl().showMessage("Congratulations, your ads are removed until " + df.format(newAdsFreeDate));

        } catch (Exception e) {
            Log.e("AppCircleOffersControl", "Could not notify ad free period", e);
        }

    }

    /**
     * Returns false while the stored end lies in the future and true otherwise. A past or equal
     * end is cleared on the way, so later calls skip the comparison. AdsController needs true here
     * as one of its two conditions for showing ads.
     */
    public boolean isAdFree() {
        final Date adFreeUntil = getAdFreeUntil();
        if (adFreeUntil != null) {
            if (new Date().before(adFreeUntil)) {
                return false;
            } else {
                // expired already, reset it
                saveAdFreeUntil(null);
            }
        }
        return true;
    }

    /**
     * Refresh all available offers
     */
    public synchronized void refreshOffers() {
        // Any exception is logged and swallowed; if it happens before the new list is assigned,
        // flurryOffers keeps its old value.
        try {
            // first dismiss any currently active offers if we have any!
            if (flurryOffers != null) {
                // The previous offers' ids are collected and handed to the provider before the new
                // fetch.
                final List<Long> offerIds = new ArrayList<Long>(flurryOffers.size());
                for (final com.flurry.android.h anOffer : flurryOffers) {
                    offerIds.add(anOffer.a());
                }
                com.flurry.android.f.b();
                com.flurry.android.b_2.a(offerIds);
            }

            // now get new offers
            com.flurry.android.f.b();
            flurryOffers = com.flurry.android.b_2.a("RALNEREX_NOADS_OFFERS_HOOK");

            String allOffersInfoLog = "Yay, received " + flurryOffers.size() + " offers!";
            for (final com.flurry.android.h anOffer : flurryOffers) {
                allOffersInfoLog += "Offer: " + anOffer.toString();
            }
        } catch (Exception e) {
            Log.e("AppCircleOffersControl", "Could not retrieve offers!", e);
        }
    }

    /**
     * Fetches on first use, but can still return null if that fetch fails, so callers must check.
     */
    public synchronized List<com.flurry.android.h> getOffers() {
        if (flurryOffers == null) {
            refreshOffers();
        }
        return flurryOffers;
    }
}
