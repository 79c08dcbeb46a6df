/*
 * Maps each display mode to the comparator that orders contacts within a group, by screen name or
 * by email. Each mode holds a single comparator instance that is shared by all users.
 */
package com.ralnerex.sdk.domain.contact;

import com.ralnerex.sdk.domain.contact.comparator.EmailComparator;
import com.ralnerex.sdk.domain.contact.comparator.ScreenNameComparator;

import java.util.Comparator;

/**
 * Enum & runtime tool to support all show modes
 */
public enum ShowMode {

    SCREENNAME(new ScreenNameComparator()),
    EMAIL(new EmailComparator());

    private Comparator<Contact> comparator;

    private ShowMode(Comparator<Contact> comparator) {
        this.comparator = comparator;
    }

    public final Comparator<Contact> getComparator() {
        return comparator;
    }

}
