/*
 * Builds the "migrate" action, passing only its name upward.
 */
package com.ralnerex.sdk.core.network.actions;

import com.ralnerex.sdk.core.ActionImpl;

public final class MigrateAction extends ActionImpl {

    public MigrateAction() {
        super("migrate");
    }

}
