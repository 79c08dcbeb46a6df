/*
 * Immutable header row holding a group's label and the number of contacts shown under it.
 */
package com.ralnerex.android.adapters;

final class GroupHeaderItem {

    private final String label;
    private final int contactCount;

    public GroupHeaderItem(final String label, final int contactCount) {
        this.label = label;
        this.contactCount = contactCount;
    }

    public String getLabel() {
        return label;
    }

    public int getContactCount() {
        return contactCount;
    }

}
