/*
 * Shows one IM account in a title-less dialog where the user can change its user id, its password
 * and the checkbox bound to isOnline, or ask the parent activity to delete it. setAccount fills
 * the fields from the account. It also decides which fields are editable from the account's
 * priority, its disabled flag and its remote-logout support. onClick compares the fields with the
 * account and makes a single updateAccount call when anything differs. The save and restore pair
 * carries the account key and the unsaved field text, and the restore looks the account up again
 * by network and user id.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;

/**
 * Dialog used for editing and deleting an account
 *
 */
public final class AccountSelectDialog extends Dialog implements View.OnClickListener {

    /**
     * The parent list activity; a delete click is handed to its confirmDelete.
     */
    private final AccountListActivity activity;
    /**
     * Stays null until setAccount receives a non-null account; onClick and onSaveInstanceState
     * both check it before reading from it.
     */
    private IMAccount account;
    private EditText usernameField;
    private EditText passwordField;
    private CheckBox autoLoginCheckBox;

    /**
     * The views are built here so the field references exist before setAccount or onCreate runs;
     * the title feature must be requested before setContentView.
     */
    public AccountSelectDialog(AccountListActivity parent) {
        super(parent);
        activity = parent;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_dialog);
        usernameField = (EditText) findViewById(R.id.account_username);
        passwordField = (EditText) findViewById(R.id.account_password);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.autologin_checkbox);
    }
    
    /**
     * A null account is stored, but the fields keep whatever they showed before. Example: priority
     * 2 locks both fields. Any other priority enables the user id unless the account is disabled,
     * and enables the password only when supportsRemoteLogout is true.
     */
    public void setAccount(IMAccount acct) {
        account = acct;
        if (account != null) {
            // The icon is always the ONLINE one, whatever state the account is in now.
            int icon = StatusIcons.getAccountStatusIcon(account, OnlineStatus.ONLINE);
            ((ImageView) findViewById(R.id.account_icon)).setImageResource(icon);

            usernameField.setText(account.getUserId());
            passwordField.setText(account.getPassword());
            autoLoginCheckBox.setChecked(account.isOnline());

            if (account.getPriority() != 2) {
                if (!account.isDisabled()) {
                    usernameField.setEnabled(true);
                } else {
                    usernameField.setEnabled(false);
                }

                passwordField.setEnabled(account.supportsRemoteLogout());
                // Both branches set the same masked hint, which shows only while the password text
                // is empty.
                passwordField.setHint("******");
            } else {
                passwordField.setEnabled(false);
                usernameField.setEnabled(false);
                passwordField.setHint("******");
            }
            // Focusability follows the enabled state just set, so a locked field cannot take focus
            // by key or by touch.
            usernameField.setFocusable(usernameField.isEnabled());
            passwordField.setFocusable(passwordField.isEnabled());
            usernameField.setFocusableInTouchMode(usernameField.isEnabled());
            passwordField.setFocusableInTouchMode(passwordField.isEnabled());
        }
    }

    /**
     * Every button ends in dismiss; cancel does nothing else. Delete needs a non-null account;
     * edit does nothing else without one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_delete) {
            activity.confirmDelete(account);
        } else if (v.getId() == R.id.account_edit && account != null) {
            // Becomes true when any of the three values differs, so unchanged input sends no
            // update.
            boolean doUpdate = false;
            AccountController accountController = AppControl.getInstance().getAccountControl();
            // Stays null unless the user id changed. The new id goes to updateAccount as an
            // argument, while the password and online flag are written onto the account itself.
            String newName = null;

            if (!usernameField.getText().toString().equals(account.getUserId())) {
                newName = usernameField.getText().toString();
                doUpdate = true;
            }
            if (!passwordField.getText().toString().equals(account.getPassword())) {
                account.setPassword(passwordField.getText().toString());
                doUpdate = true;
            }

            if (autoLoginCheckBox.isChecked() != account.isOnline()) {
                account.setOnline(autoLoginCheckBox.isChecked());
                doUpdate = true;
            }
            if (doUpdate) {
                //update saved account with new data
                accountController.updateAccount(account, newName, false);
            }
        }
        dismiss();
    }

    /**
     * The listeners are attached here rather than in the constructor; all three buttons route to
     * onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Button cancelButton = (Button) findViewById(R.id.account_cancel);
        cancelButton.setOnClickListener(this);

        Button editButton = (Button) findViewById(R.id.account_edit);
        editButton.setOnClickListener(this);

        Button deleteButton = (Button) findViewById(R.id.account_delete);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The account is fetched again by network name and user id. The saved field values are
            // applied after setAccount, so they replace the values it just loaded from the
            // account.
            String username = savedInstanceState.getString("EAC_ACCOUNT_USER");
            String network = savedInstanceState.getString("EAC_ACCOUNT_NETWORK");
            setAccount(AppControl.getInstance().getAccountControl().getAccountByName(network, username));
            
            // getBoolean yields false when the key is missing.
            Boolean autoLogin = savedInstanceState.getBoolean("EAC_AUTOLOGIN");
            if (autoLogin != null) {
                autoLoginCheckBox.setChecked(autoLogin);
            }
            String usernameText = savedInstanceState.getString("EAC_USER");
            if (usernameText != null) {
                usernameField.setText(usernameText);
            }
            String passwordText = savedInstanceState.getString("EAC_PASSWORD");
            if (passwordText != null) {
                passwordField.setText(passwordText);
            }
        }
    }

    /**
     * Saves the account key, when there is an account, plus the unsaved field edits under the
     * EAC_ keys that onRestoreInstanceState reads.
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        if (account != null) {
            bundle.putString("EAC_ACCOUNT_USER", account.getUserId());
            bundle.putString("EAC_ACCOUNT_NETWORK", account.getNetworkName());
        }
        bundle.putBoolean("EAC_AUTOLOGIN", autoLoginCheckBox.isChecked());
        bundle.putString("EAC_USER", usernameField.getText().toString());
        bundle.putString("EAC_PASSWORD", passwordField.getText().toString());

        return bundle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs the edit-account dialog event each time the dialog starts.
        FlurryLogger.getInstance().logEvent(EventType.DLG_EDIT_ACCOUNT);
    }
}
