/*
 * Maps each grouping mode to its Grouper implementation: online versus offline, contact group
 * name, or network account. The enum stores only the class, so the caller must create the grouper.
 */
package com.ralnerex.sdk.domain.contact;

/**
 * Enum & runtime tool to support all grouping modes
 */
public enum GroupMode {

    ONLINEOFFLINE(StatusGrouper.class),
    GROUP(NameGrouper.class),
    NETWORK(NetworkGrouper.class);

    private Class<? extends Grouper> grouperClass;

    private GroupMode(Class<? extends Grouper> grouperClass) {
        this.grouperClass = grouperClass;
    }

    public final Class<? extends Grouper> getGrouperClass() {
        return grouperClass;
    }

}
