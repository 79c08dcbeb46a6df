/*
 * A title-less dialog for editing an IM account's user name, password and auto sign-in flag.
 * setAccount stores the account and fills the fields at once, enabling or disabling them from the
 * account's status, validity and password support. Save compares each field with the account: it
 * writes password and auto sign-in straight onto the account, passes a changed user name
 * separately, and calls AccountControl.editAccount only if something differed. Delete hands the
 * account to the owning activity, and every button click closes the dialog. Saved state keeps the
 * account's network and user to find it again, plus the raw field contents, which override the
 * refilled values on restore.
 */
package com.ralnerex.android.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.control.Control;
import com.ralnerex.sdk.android.control.AccountControl;
import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.util.ResourceUtils;

public class EditAccountDialog extends Dialog implements View.OnClickListener {
    /**
     * Owning activity; receives delete requests.
     */
    private final AccountListActivity accountListActivity;
    /**
     * Bundle keys; the account is not stored itself but as its network and user pair.
     */
    private static final String SAVED_AUTOLOGIN ="EAC_AUTOLOGIN";
    private static final String SAVED_PASSWORD ="EAC_PASSWORD";
    private static final String SAVED_USER ="EAC_USER";
    private static final String SAVED_ACCOUNT_USER="EAC_ACCOUNT_USER";
    private static final String SAVED_ACCOUNT_NETWORK="EAC_ACCOUNT_NETWORK";
    private EditText userField, passField;
    private CheckBox autoLoginField;

    /**
     * Null until setAccount; fillData and Save do nothing while it is null.
     */
    private IMAccount account;

    public EditAccountDialog(final AccountListActivity accountListActivity) {
        super(accountListActivity);
        this.accountListActivity = accountListActivity;
        // Android requires requestFeature before setContentView, which is why it comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_account);
        
        // Views are looked up here, not in onCreate, so setAccount can fill them before the dialog
        // is first shown.
        this.userField=(EditText)findViewById(R.id.user);
        this.passField=(EditText)findViewById(R.id.pass);
        this.autoLoginField=(CheckBox)findViewById(R.id.autoLogin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All three buttons route to onClick.
        super.onCreate(savedInstanceState);
        ((Button)findViewById(R.id.button_cancel)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_save)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_delete)).setOnClickListener(this);
    }

    private void fillData() {
        if (account!=null) {
            ((ImageView)findViewById(R.id.icon)).setImageResource(ResourceUtils.getIconID(account, OnlineStatus.ONLINE));
            userField.setText(account.getUser());
            passField.setText(account.getPassword());
            autoLoginField.setChecked(account.isAutoSignin());

            // Status 2 locks both fields; otherwise the user name is editable only for an account
            // that is not valid, and the password field follows isEditingPasswordSupported.
            if(account.getStatus() != 2) {
				if (account.isValid()) {
					userField.setEnabled(false);
				} else {
					userField.setEnabled(true);
				}
				passField.setEnabled(account.isEditingPasswordSupported());
				passField.setHint("******");
			} else {
				passField.setEnabled(false);
	     		userField.setEnabled(false);
				passField.setHint("******");
			}
            
            // Focusability mirrors the enabled state, so a disabled field cannot take focus by key
            // or by touch.
            userField.setFocusable(userField.isEnabled());
            passField.setFocusable(passField.isEnabled());
            userField.setFocusableInTouchMode(userField.isEnabled());
            passField.setFocusableInTouchMode(passField.isEnabled());

        }
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String accountUser = (String) savedInstanceState.getString(SAVED_ACCOUNT_USER);
            String accountNetwork=(String)savedInstanceState.getString(SAVED_ACCOUNT_NETWORK);
            EAccount eAccount = Control.getInstance().getAccountControl().getEAccount();
            // This runs fillData with the account's own values before the saved field contents
            // below overwrite them.
            setAccount(eAccount.findAccount(accountNetwork, accountUser));

        	// A missing key reads as false.
        	Boolean autologin = (Boolean) savedInstanceState.getBoolean(SAVED_AUTOLOGIN);
        	if (autologin != null) {
        	    autoLoginField.setChecked(autologin);
        	}
        	
        	String user = (String) savedInstanceState.getString(SAVED_USER);
        	if (user != null) {
        	    userField.setText(user);
        	}
        	
        	String password = (String) savedInstanceState.getString(SAVED_PASSWORD);
        	if (password != null) {
        	    passField.setText(password);
        	}
        }
    }
    
    @Override
    public Bundle onSaveInstanceState() {
        
        // Account keys are written only when an account is set.
        Bundle savedData = super.onSaveInstanceState();
        if (account != null) {
            savedData.putString(SAVED_ACCOUNT_USER, account.getUser());
            savedData.putString(SAVED_ACCOUNT_NETWORK, account.getNetwork());
        }

        savedData.putBoolean(SAVED_AUTOLOGIN, autoLoginField.isChecked());
        savedData.putString(SAVED_USER, userField.getText().toString());
        savedData.putString(SAVED_PASSWORD, passField.getText().toString());

        return savedData;
        
    }
    public void onClick(final View view) {
		// The dialog still closes afterwards through dismiss below.
		if(view.getId() == R.id.button_delete){
	        accountListActivity.requestDeleteAccount(account);
		} else if (view.getId() == R.id.button_save && account != null) {
	        AccountControl accountControl=Control.getInstance().getAccountControl();
			boolean changed=false;
			String newUser=null;
			// The new user name is not set on the account but carried to editAccount; null means
			// unchanged.
			if (!userField.getText().toString().equals(account.getUser())) {
				newUser=userField.getText().toString();
				changed=true;
	        }
	        // password
	        if (!passField.getText().toString().equals(account.getPassword())) {
	            // Password and auto sign-in are changed on the account object itself, before
	            // editAccount runs.
	            account.setPassword(passField.getText().toString());
				changed=true;
	        }
			if (autoLoginField.isChecked() != account.isAutoSignin()) {
				account.setAutoSignin(autoLoginField.isChecked());
				changed=true;
			}
			
			// Called only when at least one of the three values differs.
			if (changed) {
                accountControl.editAccount(account, newUser, false);
            }
		}
		// Runs for every click, including cancel.
		dismiss();
    }
    
    public Account getAccount(){
        return account;
    }
    
    public void setAccount(IMAccount account){
        this.account=account;
        // Fills the views immediately, which works even before show because they were found in the
        // constructor.
        fillData();
    }

	@Override
	protected void onStart() {
		super.onStart();
        // Logs an event each time the dialog starts.
        FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.DLG_EDIT_ACCOUNT);
	}
}
