/*
 * Two genders, each carrying its one-letter code, M or F, from getValue.
 */
package com.ralnerex.sdk;

public enum Gender {

    MALE("M"),
    FEMALE("F");

    private final String value;


    Gender(String value) {
        this.value = value;
    }


    public final String getValue() {
        return value;
    }

}
