/*
 * A dialog that adds an IM account. setMode switches between the network list and the detail
 * views, and the add button validates the fields and passes them to addAccount. addAccount creates
 * the account through the account controller, sets its password and online flag, and connects it.
 * Both a cancel and a successful add dismiss the dialog and post ResetAddAccountRunnable to the
 * activity's UI thread.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnerex.android.R;
import com.ralnerex.android.adapters.IMTypeAdapter;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.InputValidator;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;
import com.ralnerex.sdk.domain.account.im.UnsupportedNetworkException;
import com.ralnerex.util.Logger;
import com.ralnerex.util.Validator.Validation;

/**
 * Dialog for adding an IM account. It first lists the networks; a tap on one shows the user name,
 * password and auto-login fields, or for Facebook Connect the auto-login box and a connect button.
 */
public final class AddAccountDialog extends Dialog implements View.OnClickListener {

    /**
     * What the dialog shows.
     */
    public enum Mode {
        NETWORK_LIST, ACCOUNT_DETAILS, FACEBOOK_ACCOUNT_DETAILS
    }

    private static final String TAG = "AddAccountDialog";

    private final Activity activity;
    private final IMTypeAdapter networkAdapter;
    private final InputValidator validator;

    /**
     * These fields are package-visible so the listeners in this package can use them;
     * AddAccountFacebookClickListener reads autoLoginBox.
     */
    ListView networkList;
    IMType selectedNetwork;
    EditText userField;
    EditText passwordField;
    CheckBox autoLoginBox;

    public AddAccountDialog(Activity activity, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
        this.activity = activity;
        // The layout must be set before the findViewById calls below, which look up views in it.
        setContentView(R.layout.add_account);
        validator = new InputValidator(activity);
        networkList = (ListView) findViewById(R.id.network_list);
        userField = (EditText) findViewById(R.id.add_account_user);
        passwordField = (EditText) findViewById(R.id.add_account_password);
        autoLoginBox = (CheckBox) findViewById(R.id.add_account_autoLogin);
        // The adapter starts with the store's active network types; refreshNetworkList later
        // replaces them.
        networkAdapter = new IMTypeAdapter(activity,
                AppControl.getInstance().getAccountControl().getAccountStore().getActiveTypes());
        networkList.setAdapter(networkAdapter);
        networkList.setOnItemClickListener(new NetworkItemClickListener(this));
        // Runs last because it touches every view field; NETWORK_LIST does not read
        // selectedNetwork, which is still null at this point.
        setMode(Mode.NETWORK_LIST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.add_account_button).setOnClickListener(this);
        findViewById(R.id.add_account_cancel_button).setOnClickListener(this);
        findViewById(R.id.fbconnectButton).setOnClickListener(new AddAccountFacebookClickListener(this));
    }

    /**
     * Shows the networks the server supports now.
     */
    public final void refreshNetworkList() {
        networkAdapter.setTypes(AppControl.getInstance().getAccountControl().getAccountStore().getActiveTypes(), true);
    }

    final void setMode(Mode mode) {
        // Only ACCOUNT_DETAILS shows the user and password fields and the add button. The
        // auto-login box shows in both detail modes, and the Facebook connect button only in
        // FACEBOOK_ACCOUNT_DETAILS.
        boolean details = (mode == Mode.ACCOUNT_DETAILS);
        networkList.setVisibility(mode == Mode.NETWORK_LIST ? View.VISIBLE : View.GONE);
        userField.setVisibility(details ? View.VISIBLE : View.GONE);
        passwordField.setVisibility(details ? View.VISIBLE : View.GONE);
        findViewById(R.id.add_account_button).setVisibility(details ? View.VISIBLE : View.GONE);
        autoLoginBox.setVisibility(mode == Mode.NETWORK_LIST ? View.GONE : View.VISIBLE);
        findViewById(R.id.fbconnectButton).setVisibility(mode == Mode.FACEBOOK_ACCOUNT_DETAILS ? View.VISIBLE : View.GONE);
        if (mode == Mode.NETWORK_LIST) {
            setTitle(R.string.account_list_add_title);
        } else {
            // selectedNetwork must be set before either detail mode is chosen, or this line throws
            // NullPointerException.
            setTitle(selectedNetwork.getIMTypeName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_account_button) {
            // The user name is trimmed, but the password is kept exactly as typed.
            String user = userField.getText().toString().trim();
            String password = passwordField.getText().toString();
            Validation userResult = validator.validateForType(selectedNetwork, user);
            Validation passwordResult = validator.validateNotBlank(password);
            // Both results are posted, so each field gets its own error even when only one check
            // fails.
            activity.runOnUiThread(new SetFieldErrorRunnable(this, userField, userResult.getError()));
            activity.runOnUiThread(new SetFieldErrorRunnable(this, passwordField, passwordResult.getError()));
            if (userResult.isValid() && passwordResult.isValid()) {
                addAccount(user, password);
            }
        } else if (v.getId() == R.id.add_account_cancel_button) {
            dismiss();
            activity.runOnUiThread(new ResetAddAccountRunnable(this));
        }
    }

    private void addAccount(String user, String password) {
        AccountController accountController = AppControl.getInstance().getAccountControl();
        try {
            // The password and the online flag (taken from the auto-login box) are set before
            // connectAccount, so the connection uses them.
            IMAccount account = accountController.addAccount(selectedNetwork.name(), user, false);
            account.setPassword(password);
            account.setOnline(autoLoginBox.isChecked());
            accountController.connectAccount(account);
            // The dialog is dismissed and reset only on success; on failure it stays open with the
            // entered values.
            dismiss();
            activity.runOnUiThread(new ResetAddAccountRunnable(this));
        } catch (UnsupportedNetworkException e) {
            Logger.error(TAG, "network not supported: " + selectedNetwork, e);
            // The generic failure text is attached to the user field.
            activity.runOnUiThread(new SetFieldErrorRunnable(this, userField,
                    activity.getString(R.string.account_failed_generic)));
        }
    }
}
