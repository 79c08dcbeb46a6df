/*
 * Immutable pair of an age and a gender used for ad targeting; the gender may be null.
 */
package com.ralnerex.android.ads;

import com.ralnerex.sdk.Gender;

public final class AdTargeting {

    private final int age;
    private final Gender gender;

    public AdTargeting(int age, Gender gender) {
        this.age = age;
        this.gender = gender;
    }

    public final int getAge() {
        return age;
    }

    public final Gender getGender() {
        return gender;
    }
}
