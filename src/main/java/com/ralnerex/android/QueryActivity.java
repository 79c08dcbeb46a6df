/*
 * Answers a query without any UI. On creation it adds a boolean "XMS" extra, taken from
 * XmsaAccountCheck.hasXmsaAccount on the default shared preferences, returns the intent as the
 * RESULT_OK result and finishes at once.
 */
package com.ralnerex.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralnerex.android.ui2.XmsaAccountCheck;

/**
 * Returns the XMS account check result to the caller.
 */
public class QueryActivity extends Activity {

    private final XmsaAccountCheck helper;

    public QueryActivity() {
        this(new XmsaAccountCheck());
    }

    /**
     * This package-private constructor lets another helper be supplied, while the public
     * no-argument one, which Android uses, creates a new one.
     */
    QueryActivity(final XmsaAccountCheck helper) {
        this.helper = helper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The incoming intent itself becomes the result, so every extra the caller sent comes back
        // along with "XMS".
        final Intent resultIntent = getIntent();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        resultIntent.putExtra("XMS", helper.hasXmsaAccount(prefs));
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
