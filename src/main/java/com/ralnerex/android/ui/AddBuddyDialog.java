/*
 * Untitled dialog for adding a contact to one of the user's online IM accounts. Choosing an
 * account in the account spinner refills the group spinner with that account's non-virtual groups.
 * Submitting trims and validates the entry for the account's network type, warns if the account
 * already has that contact, and otherwise adds it to the selected group through the contact
 * controller and dismisses. The account position and typed user text are saved and restored under
 * the keys ABD_ACCOUNT and ABD_USER.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.adapters.ContactGroupAdapter;
import com.ralnerex.android.adapters.OnlineAccountAdapter;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.InputValidator;
import com.ralnerex.sdk.android.control.ContactController;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Group;
import com.ralnerex.util.Validator.Validation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AddBuddyDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private ContactGroupAdapter contactAdapter;
    private Spinner accountSpinner;
    private Spinner contactSpinner;
    EditText userField;

    public AddBuddyDialog(Activity activity) {
        super(activity);
        // The no-title feature has to be requested before setupViews sets the content view,
        // because Android rejects window feature requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setupViews(activity);
    }

    /**
     * Rebuilds the group list from the currently selected account: virtual groups are skipped, and
     * when none remain the group spinner is disabled and given the empty list. It needs an account
     * to be selected, since the selected item is cast and dereferenced directly.
     */
    private void refreshContacts() {
        List filteredGroups = new ArrayList();
        Iterator iter = ((IMAccount) accountSpinner.getSelectedItem()).iterateContacts();
        while (iter.hasNext()) {
            Group contact = (Group) iter.next();
            if (!contact.isVirtual()) {
                filteredGroups.add(contact);
            }
        }
        contactSpinner.setEnabled(filteredGroups.size() != 0);
        contactAdapter.setGroups(filteredGroups);
    }

    protected final void setupViews(Activity activity) {
        setContentView(R.layout.add_contact_dialog);
        accountSpinner = (Spinner) findViewById(R.id.add_contact_account);
        OnlineAccountAdapter accountAdaptor = new OnlineAccountAdapter(activity);
        accountSpinner.setAdapter(accountAdaptor);
        accountSpinner.setOnItemSelectedListener(this);
        // The account adapter is also registered with the account controller as an account
        // listener.
        AppControl.getInstance().getAccountControl().addAccountListener(accountAdaptor);

        contactAdapter = new ContactGroupAdapter(activity);
        contactSpinner = (Spinner) findViewById(R.id.add_contact_group);
        contactSpinner.setAdapter(contactAdapter);

        userField = (EditText) findViewById(R.id.add_contact_user);
        findViewById(R.id.add_contact_submit).setOnClickListener(this);
        findViewById(R.id.add_contact_cancel).setOnClickListener(this);
    }

    /**
     * Posts a ClearInputTask to the owner activity's UI thread, closes the dialog, then empties
     * the window's content view.
     */
    public final void dismiss() {
        Activity owner = getOwnerActivity();
        owner.runOnUiThread(new ClearInputTask(this));
        super.dismiss();
        ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).removeAllViews();
    }

    public final void onClick(View view) {
        if (view.getId() == R.id.add_contact_submit) {
            ContactController contactController = AppControl.getInstance().getContactControl();
            IMAccount account = (IMAccount) accountSpinner.getSelectedItem();
            String contactEntry = userField.getText().toString();
            if (contactEntry != null) {
                // Surrounding spaces are removed before validation, so " bob " is validated,
                // checked for duplicates and added as "bob".
                contactEntry = contactEntry.trim();
            }
            Validation validationResult = new InputValidator(getContext()).validateForType(account.getType(), contactEntry);
            if (validationResult.isValid()) {
                String groupName;
                Group selectedGroup = (Group) contactSpinner.getSelectedItem();
                // With no group selected, for example when the account has no non-virtual groups,
                // the contact is added with an empty group name.
                if (selectedGroup != null) {
                    groupName = selectedGroup.getName();
                } else {
                    groupName = "";
                }
                // A contact already on this account stops the add: an alert is shown whose OK
                // button also dismisses this dialog, and nothing is added.
                if (contactController.getGroupController().getContactByAccount(contactEntry, account) != null) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                    alertBuilder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.contacts_add_contact_exists_title);
                    alertBuilder.setMessage(contactEntry + " " + getContext().getString(R.string.contacts_add_contact_exists));
                    alertBuilder.setNeutralButton(R.string.ok, new AddBuddyDismissListener(this)).show();
                    return;
                }
                // Reached only after validation and the duplicate check pass; the dialog then
                // closes.
                contactController.addContactByAccount(account, contactEntry, groupName);
                dismiss();
                return;
            }
            // Invalid input keeps the dialog open and shows the validator's message on the user
            // field.
            userField.setError(validationResult.getError());
        } else if (view.getId() == R.id.add_contact_cancel) {
            dismiss();
        }
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the group spinner for the account selected when the dialog is created.
        refreshContacts();
    }

    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        refreshContacts();
    }

    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved account position is applied before refreshContacts at the end, so the group
        // list is rebuilt for the restored account rather than the default one.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Integer accountIndex = Integer.valueOf(savedInstanceState.getInt("ABD_ACCOUNT"));
            if (accountIndex != null) {
                accountSpinner.setSelection(accountIndex.intValue());
            }
            String userValue = savedInstanceState.getString("ABD_USER");
            // The user field is only overwritten when text was saved.
            if (userValue != null) {
                userField.setText(userValue);
            }
        }
        refreshContacts();
    }

    public final Bundle onSaveInstanceState() {
        // Stores the account spinner position and the raw, untrimmed user text under the keys that
        // onRestoreInstanceState reads back.
        Bundle savedInstanceState = super.onSaveInstanceState();
        savedInstanceState.putInt("ABD_ACCOUNT", accountSpinner.getSelectedItemPosition());
        savedInstanceState.putString("ABD_USER", userField.getText().toString());
        return savedInstanceState;
    }

    protected final void onStart() {
        // Logs an analytics event on every start, so showing the dialog again logs again.
        super.onStart();
        FlurryLogger.getInstance().logEvent(EventType.DLG_ADD_BUDDY);
    }
}
