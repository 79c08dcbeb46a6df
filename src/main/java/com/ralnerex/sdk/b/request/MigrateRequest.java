package com.ralnerex.sdk.b.request;

import com.ralnerex.sdk.model.ActionImpl;

/**
 * This class represents a migrate attempt request.
 *
 */
public final class MigrateRequest extends ActionImpl {

    /**
     * Creates a new MigrateRequest instance.
     */
    public MigrateRequest() {
        // Carries only the "migrate" action name and no attributes.
        super("migrate");
    }
}
