/*
 * Lets the user set a new master password for an account. The host passes the account through
 * setAccount, which fills the header and clears both password fields. On save, the first entry is
 * validated alone and then against the second; either failure marks the offending field and keeps
 * the dialog open. A passing pair is set on the account, handed to the account control and written
 * to the default shared preferences under "password", while typed text survives recreation through
 * the saved-state bundle.
 */
package com.ralnerex.android.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.control.Control;
import com.ralnerex.sdk.android.control.AccountControl;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.util.ResourceUtils;
import com.ralnerex.util.Validator;

public class EditMasterDialog extends Dialog implements View.OnClickListener {

    /**
     * Bundle keys under which the two typed passwords are saved and restored.
     */
    private static final String SAVED_PASS1 = "EM_PASS1";
    private static final String SAVED_PASS2 = "EM_PASS2";

    private EditText pass1Field;
    private EditText pass2Field;

    private final AccountListActivity accountListActivity;
    private EAccount account;

    public EditMasterDialog(final AccountListActivity ala) {
        super(ala);
        this.accountListActivity = ala;
        // The no-title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_master);

        pass1Field = (EditText) findViewById(R.id.pass1);
        pass2Field = (EditText) findViewById(R.id.pass2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button button = (Button) findViewById(R.id.button_cancel);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.button_save);
        button.setOnClickListener(this);
    }

    /**
     * Does nothing while no account is set; otherwise shows the account's icon in its online state
     * and its user, and empties both fields and their error marks so an earlier entry never
     * carries over.
     */
    private void fillData() {
        if (account != null) {
            ImageView icon = (ImageView) findViewById(R.id.icon);
            icon.setImageResource(ResourceUtils.getIconID(account, OnlineStatus.ONLINE));
            TextView userId = (TextView) findViewById(R.id.userid);
            userId.setText(account.getUser());
            pass1Field.setText(null);
            pass1Field.setError(null);
            pass2Field.setText(null);
            pass2Field.setError(null);
        }
    }


    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // recover account
            setAccount(Control.getInstance().getAccountControl().getEAccount());
            // recover password
            String pass1 = savedInstanceState.getString(SAVED_PASS1);
            if (pass1 != null) {
                pass1Field.setText(pass1);
            }
            String pass2 = savedInstanceState.getString(SAVED_PASS2);
            if (pass2 != null) {
                pass2Field.setText(pass2);
            }
        }

    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle savedData = super.onSaveInstanceState();
        savedData.putString(SAVED_PASS1, pass1Field.getText().toString());
        savedData.putString(SAVED_PASS2, pass2Field.getText().toString());

        return savedData;
    }

    @Override
    public void onClick(final View view) {
        // Any other clicked view, such as cancel, goes straight to dismiss without touching the
        // account.
        if (view.getId() == R.id.button_save) {
            final AccountControl accountControl = Control.getInstance().getAccountControl();

            // An empty first field counts as no change and just closes the dialog; the check uses
            // the untrimmed text, so a field of only spaces still reaches validation, as an empty
            // string after trimming.
            if (pass1Field.getText() != null && pass1Field.getText().length() > 0) {
                final Validator validator = new Validator(accountListActivity);
                final String pass1 = pass1Field.getText().toString().trim();
                final String pass2 = pass2Field.getText().toString().trim();

                final Validator.Validation validation = validator.validatePassword(pass1);

                // validate the password
                if (!validation.isValid()) {
                    pass1Field.setError(validation.getError());
                    pass1Field.requestFocus();
                    // Returning here skips dismiss, so the dialog stays open for correction.
                    return;
                }

                final Validator.Validation validation1 = validator.validatePassword(pass1, pass2);

                // check that both passwords match
                if (!validation1.isValid()) {
                    pass2Field.setError(validation1.getError());
                    pass2Field.requestFocus();
                    return;
                }

                // The account is changed only after both checks pass.
                account.setPassword(pass1);
                accountControl.editMaster(account, true, false, false);

                // store it in preferences too
                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(accountListActivity.getApplicationContext());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("password", account.getPassword());
                // commit writes synchronously and returns only once the preference is stored.
                editor.commit();
            }
        }
        this.dismiss();
    }

    /**
     * Called by the host before showing and on restore; replaces the account and refreshes the
     * view through fillData.
     */
    public void setAccount(final EAccount acc) {
        this.account = acc;
        fillData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs an analytics event each time the dialog is started.
        FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.DLG_EDIT_MASTER);
    }
}
