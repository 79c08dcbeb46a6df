/*
 * Shows the user's IM accounts in a list with a header holding the account name and footers for
 * adding an account and opening a help message, and lets the user edit, disable, enable or remove
 * an account through context and options menus. onCreate registers this activity and a fresh list
 * adapter as listeners on AppControl, and onDestroy removes them and unregisters the activity.
 * Account and control events post their UI work through runOnUiThread, collecting disconnect
 * reasons in errorMessages for the error and retry dialogs to show. selectedAccount carries a
 * tapped row into the context menu and the delete dialog, and the pre-created add and select
 * dialogs are saved and reshown across recreation.
 */
package com.ralnerex.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.adapters.AccountListAdapter;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.NameUtils;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlListener;
import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

public final class AccountListActivity extends ListActivity implements AccountListener, ControlListener
{

    /**
     * Bundle key for the id of the dialog that was open when state was saved; getInt returns 0
     * when absent, which onCreate treats as no dialog.
     */
    private static final String SAVED_SHOWING_DIALOG = "com.ralnerex.android.ui.AccountListActivity.SAVED_SHOWING_DIALOG";

    // Dialog ids
    private static final int ID_DIALOG_DELETE_ACCOUNT = 1;
    private static final int ID_DIALOG_ACCOUNT_SELECT = 2;
    private static final int ID_DIALOG_ADD_ACCOUNT = 3;
    private static final int ID_DIALOG_ACCOUNT_ERROR = 4;
    private static final int ID_DIALOG_RETRY_ACCOUNT = 5;
    private static final int ID_DIALOG_ABOUT = 7;

    // Context menu item ids
    private static final int ACCOUNT_MENU_SETTINGS = 1;
    private static final int ACCOUNT_MENU_DISABLE = 2;
    private static final int ACCOUNT_MENU_ENABLE = 3;
    private static final int ACCOUNT_MENU_REMOVE = 4;

    /**
     * The currently selected account during a dialog or context menu event
     */
    Account selectedAccount;

    /**
     * This variable is updated when the confirm delete dialog is opened
     */
    IMAccount dialogAccount;
    /**
     * The text view that will display the current logged in user's screen name
     */
    TextView accountNameView;

    /** Contains the error message to be shown in the error box */
    SpannableStringBuilder errorMessages = null;

    /**
     * Created for ID_DIALOG_ACCOUNT_ERROR; its message is replaced with errorMessages in
     * onPrepareDialog before each showing.
     */
    AlertDialog infoDialog;

    private LayoutInflater inflater;

    /**
     * Built once in onCreate and handed to showDialog through onCreateDialog, so state saved from
     * it and restored into it belongs to the same instance.
     */
    AddAccountDialog addAccountDialog;

    private AccountSelectDialog accountsDialog;

    /**
     * ListView positions count the header row, so the item is looked up through the list view
     * rather than the adapter; null info, a header or footer row, or any non-IMAccount item gives
     * null.
     */
    private IMAccount getAccountFromMenu(AdapterView.AdapterContextMenuInfo info)
    {
        Object selected = null;

        if(info != null)
        {
            selected = getListView().getItemAtPosition(info.position);
        }

        if(selected != null && selected instanceof IMAccount)
        {
            return (IMAccount)selected;
        }
        else
        {
            return null;
        }
    }

    /**
     * Called by the account controller; each branch that touches views posts a Runnable to the UI
     * thread instead of updating widgets here.
     */
    @Override
    public final void onAccountEvent(AccountEvent aIMAccountEvent)
    {
        // propagate the event to observers of the state of the connection
        AccountEvent event = aIMAccountEvent;

        IMAccount account = null;
        switch(event.getType())
        {
            case EA_ACCOUNT_DISCONNECTED:
                // user was force-logged
                runOnUiThread(new AccountListErrorRunnable(AccountListActivity.this));
                break;

            case EA_PROFILE_UPDATED:
            case EA_ACCOUNT_CHANGED:
                {
                    // The username is fetched here and passed to the runnable, which sets it on
                    // the header text view.
                    String usernameHtml = AppControl.getInstance().getAccountControl().getUsername();
                    runOnUiThread(new SetTextRunnable(AccountListActivity.this, usernameHtml));
                    break;
                }

            case IM_ACCOUNT_DISCONNECTED:
                {
                    if(event.getAccount() instanceof IMAccount)
                    {
                        account = (IMAccount)event.getAccount();
                    }

                    // FBCONNECT accounts are never reported here.
                    if(account != null && account.getType() != IMType.FBCONNECT)
                    {
                        final int priority = account.getPreviousPriority();
                        final Object extra = event.getExtra();
                        // A disconnect is reported only when the account's previous priority was 2
                        // or the event carries a failure reason.
                        if(priority == 2 || extra != null)
                        {
                            // The builder starts with a warning heading the first time; later
                            // disconnects append to it, so several accounts gather in one message
                            // until the field is reset to null.
                            if(errorMessages == null)
                            {
                                errorMessages = new SpannableStringBuilder(getString(R.string.account_disconnected_warning));
                            }

                            errorMessages.append("\n  ");    // indent
                            final CharSequence accountLabel = NameUtils.accountLabel(account, AccountListActivity.this);
                            errorMessages.append(accountLabel);

                            if(extra != null)
                            {
                                // Example: if the text is 40 characters long before ": timeout" is
                                // appended, start is 40 and the italic span runs from 42 to the
                                // end, covering only "timeout" and not the colon and space.
                                int start = errorMessages.length();
                                errorMessages.append(": ").append(extra + ""); // add the reason of the failure as italic text
                                errorMessages.setSpan(new StyleSpan(Typeface.ITALIC), start + 2, errorMessages.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }

                            runOnUiThread(new ShowAccountErrorIfActiveRunnable(AccountListActivity.this));
                        }
                    }
                    break;
                }

            case IM_ACCOUNT_ADD_FAILED:
                // An add failure replaces any collected disconnect text with the generic failure
                // message instead of appending to it.
                errorMessages = new SpannableStringBuilder(getString(R.string.account_failed_generic));
                runOnUiThread(new ShowRetryDialogIfActiveRunnable(AccountListActivity.this));
                break;
        }
    }

    @Override
    public final void onControlEvent(ControlEvent ae)
    {
        // When the app becomes visible again, errors collected while it was hidden are shown.
        if(ae.getType() == ControlEvent.Type.APP_MADE_VISIBLE)
        {
            if(errorMessages != null)
            {
                runOnUiThread(new ShowAccountErrorDialogRunnable(AccountListActivity.this));
            }
        }
        else if(ae.getType() == ControlEvent.Type.SUPPORTED_NETWORKS_UPDATED)
        {
            // Only refreshes when the add dialog exists, since its network choices depend on the
            // updated list.
            if(addAccountDialog != null)
            {
                // update the "add account dialog"
                runOnUiThread(new RefreshAccountsRunnable(AccountListActivity.this));
            }
        }
    }

    /**
     * Confirms the deletion of an account by showing a dialog
     * @param account the account to delete
     */
    public final void confirmDelete(IMAccount account)
    {
        // show the popup to confirm the delete
        this.selectedAccount = account;
        showDialog(ID_DIALOG_DELETE_ACCOUNT);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public final boolean onContextItemSelected(MenuItem aItem)
    {
        // The superclass result is returned whatever this method does with the item.
        boolean onContextItemSelected = super.onContextItemSelected(aItem);

        final AccountController accountController = AppControl.getInstance().getAccountControl();

        IMAccount account = null;
        // An account stored by a list tap takes precedence and is consumed here; otherwise the
        // account comes from the long-pressed row's menu info.
        if(selectedAccount != null && selectedAccount instanceof IMAccount)
        {
            account = (IMAccount)selectedAccount;

            selectedAccount = null; //clear the selected item
        }
        else
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)aItem.getMenuInfo();
            account = getAccountFromMenu(info);
        }

        // Also fails for null, so header rows and menus without an account do nothing.
        if(account instanceof IMAccount)
        {
            switch(aItem.getItemId())
            {
                case ACCOUNT_MENU_SETTINGS:
                    // Edit
                    accountsDialog.setAccount(account);
                    showDialog(ID_DIALOG_ACCOUNT_SELECT);
                    break;

                case ACCOUNT_MENU_DISABLE:
                    confirmDelete(account);
                    break;

                // Enabling sets the account to the user's current overall online status.
                case ACCOUNT_MENU_ENABLE:
                    // Enable
                    accountController.setAccountStatus(account, accountController.getCurrentAccountInfo().getOnlineStatus());
                    break;

                case ACCOUNT_MENU_REMOVE:
                    // Delete
                    accountController.removeAccount(account);
                    break;
            }
        }
        return onContextItemSelected;
    }

    @Override
    public final void onContextMenuClosed(android.view.Menu menu)
    {
        super.onContextMenuClosed(menu);
        // Clearing here keeps a later long-press from reusing an account from an earlier tap.
        selectedAccount = null; //clear the selected item
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // AppControl.create runs first so the getInstance calls below have an instance to return.
        AppControl.create(getApplicationContext()).registerActivity(this);

        setContentView(R.layout.account_list);
        // connect this activity to the controls
        AppControl.getInstance().getAccountControl().addAccountListener(this);

        AppControl.getInstance().addListener(this);
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // pre-create our dialog(s)
        addAccountDialog = new AddAccountDialog(this, false, null);
        accountsDialog = new AccountSelectDialog(this);

        ListView lv = (ListView)findViewById(android.R.id.list);

        // Inflated without a parent so it can be handed to the list as a header view.
        View headerContent = inflater.inflate(R.layout.account_list_header, null, false);
        accountNameView = (TextView)headerContent.findViewById(R.id.account_text);
        // show the user name and bind its onClick callback
        String usernameHtml = AppControl.getInstance().getAccountControl().getUsername();
        accountNameView.setText(usernameHtml);
        accountNameView.setOnClickListener(new AccountNameClickListener(AccountListActivity.this));

        // Add accounts footer
        View footerContent = inflater.inflate(R.layout.account_list_footer, null, false);
        // Find the button and assign callback
        Button addButton = (Button)footerContent.findViewById(R.id.myaccounts_add);
        addButton.setOnClickListener(new AccountListAddClickListener(AccountListActivity.this));
        addButton.setText(NameUtils.buildLabel(getString(R.string.account_list_add_title), R.drawable.ic_menu_add_account, this, 1));

        // Headers and footers are added before setListAdapter below; older platform versions
        // refuse a header added after an adapter is set.
        lv.addHeaderView(headerContent);
        lv.addFooterView(footerContent);

        // add a clickable TextView that displays an alert box
        TextView tv = (TextView)inflater.inflate(R.layout.simple_clickable_list_item, null, false);
        // The label is underlined through HTML so it looks like a link; tapping it opens an alert
        // with the help title and text.
        tv.setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.account_edit_activity_log_on))));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        final String alertText = getString(R.string.account_edit_log_on_help);
        final String alertTitle = getString(R.string.account_edit_log_on_title);
        final String alertButtonOkText = getString(R.string.ok);
        tv.setOnClickListener(new AlertMessageClickListener(this, alertTitle, alertText, alertButtonOkText));
        lv.addFooterView(tv);

        AccountController accountController = AppControl.getInstance().getAccountControl();
        // disconnect a previous adapter from the controller
        if(getListAdapter() instanceof AccountListAdapter)
        {
            accountController.removeAccountListener((AccountListAdapter)getListAdapter());
        }

        // set the adapter for displaying the account list and connect it to the controller
        AccountListAdapter adapter = new AccountListAdapter(this, getApplicationContext());
        accountController.addAccountListener(adapter);
        setListAdapter(adapter);

        registerForContextMenu(getListView());

        // Only the add and select dialogs are ever recorded; their state is restored into the
        // pre-created instances before showDialog so onCreateDialog hands back a dialog with its
        // earlier contents.
        if(savedInstanceState != null)
        {
            int showingDialog = savedInstanceState.getInt(SAVED_SHOWING_DIALOG);
            if(showingDialog != 0)
            {
                if(showingDialog == ID_DIALOG_ADD_ACCOUNT)
                {
                    addAccountDialog.onRestoreInstanceState(savedInstanceState);
                }
                else if(showingDialog == ID_DIALOG_ACCOUNT_SELECT)
                {
                    accountsDialog.onRestoreInstanceState(savedInstanceState);
                }
                showDialog(showingDialog);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public final void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aContextMenuInfo)
    {
        super.onCreateContextMenu(aMenu, aView, aContextMenuInfo);

        IMAccount account = null;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)aContextMenuInfo;

        if(selectedAccount != null && selectedAccount instanceof IMAccount)
        {
            account = (IMAccount)selectedAccount;
        }
        else
        {
            account = getAccountFromMenu(info);
        }

        // XMSA accounts get no context menu entries.
        if(account != null && (!account.getType().equals(IMType.XMSA)))
        {
            aMenu.add(Menu.NONE, ACCOUNT_MENU_SETTINGS, Menu.NONE, R.string.edit_account);
            aMenu.add(Menu.NONE, ACCOUNT_MENU_DISABLE, Menu.NONE, R.string.delete_account);
            // Priority 2 offers Remove; every other priority offers Enable, so exactly one of the
            // two appears.
            if(account.getPriority() == 2)
            {
                aMenu.add(Menu.NONE, ACCOUNT_MENU_REMOVE, Menu.NONE, R.string.account_list_menu_remove);
            }
            else
            {
                aMenu.add(Menu.NONE, ACCOUNT_MENU_ENABLE, Menu.NONE, R.string.account_list_menu_enable);
            }

        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected final Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        // The alert dialogs use getParent(), the activity embedding this one, as their context.
        if(id == ID_DIALOG_ACCOUNT_ERROR)
        {
            // An empty message is set at creation so the dialog keeps a message view for
            // onPrepareDialog to fill.
            infoDialog = new AlertDialog.Builder(getParent()).setTitle(R.string.account_dialog_title_error).setMessage("")
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, new AccountListClearErrorListener(this)).create();
            dialog = infoDialog;
        }
        else if(id == ID_DIALOG_DELETE_ACCOUNT)
        {
            dialog = new AlertDialog.Builder(getParent()).setTitle(R.string.account_list_dialog_delete_title)
                .setMessage(R.string.account_list_dialog_delete_message).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new AccountListDeleteConfirmListener(this))
                .setNegativeButton(android.R.string.no, new AccountListDisableListener(this)).create();
        }
        else if(id == ID_DIALOG_RETRY_ACCOUNT)
        {
            dialog = new AlertDialog.Builder(getParent()).setTitle(R.string.account_list_add_title).setMessage("")
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, new AccountListRetryListener(this)).create();
        }
        else if(id == ID_DIALOG_ACCOUNT_SELECT)
        {
            // The select and add dialogs are the pre-created instances, so showDialog shows the
            // same objects whose state onSaveInstanceState saves.
            AppControl.getInstance().getUiControl().setDialogShowing(true);
            dialog = accountsDialog;
        }
        else if(id == ID_DIALOG_ADD_ACCOUNT)
        {
            AppControl.getInstance().getUiControl().setDialogShowing(true);
            dialog = addAccountDialog;
        }
        else if(id == ID_DIALOG_ABOUT)
        {
            dialog = new AboutDialog(this);
        }
        else
        {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);// Create and populate menu items.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.account_list_options, menu);
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected final void onDestroy()
    {
        // getInstance can throw IllegalStateException; then no listeners are removed and the
        // activity is not unregistered.
        super.onDestroy();

        // cleanup
        AppControl control = null;
        // getInstance can throw IllegalStateException. In that case no listeners are removed.
        try
        {
            control = AppControl.getInstance();
        }
        catch(IllegalStateException ise)
        {
            // control is not available
        }
        if(control != null)
        {
            // The finally block unregisters the activity even if removing a listener throws.
            try
            {
                control.getAccountControl().removeAccountListener(this);
                control.getAccountControl().removeAccountListener((AccountListAdapter)getListAdapter());
                control.removeListener(this);
            }
            finally
            {
                control.unregisterActivity(this);
            }

        }

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean returnCode = false;

        // Back does not finish this screen; it starts MainActivity on tab 0 and reports the key as
        // consumed.
        if(KeyEvent.KEYCODE_BACK == keyCode)
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("com.ralnerex.android.ui.MainActivity.TAB_ID", 0);
            startActivity(intent);

            returnCode = true;
        }
        else
        {
            returnCode = super.onKeyDown(keyCode, event);
        }
        return returnCode;
    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected final void onListItemClick(ListView lv, View v, int position, long id)
    {
        super.onListItemClick(lv, v, position, id);
        // A tap stores the row's item and opens the same context menu as a long press, which then
        // prefers this stored account.
        selectedAccount = (Account)lv.getItemAtPosition(position);
        openContextMenu(getListView());
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, android.view.MenuItem item)
    {
        // These actions use the list's focused selection, which onPrepareOptionsMenu checks before
        // making them visible; the superclass is called for every item.
        switch(item.getItemId())
        {
            case R.id.account_options_add:
                // Add
                showDialog(ID_DIALOG_ADD_ACCOUNT);
                break;

            case R.id.account_options_delete:
                // Disable
                assert getListView().getSelectedItem() instanceof IMAccount;
                confirmDelete((IMAccount)getListView().getSelectedItem());
                break;

            case R.id.account_options_enable:
                // Enable
                assert getListView().getSelectedItem() instanceof IMAccount;
                AppControl.getInstance().getAccountControl().setAccountStatus((IMAccount)getListView().getSelectedItem(),
                    AppControl.getInstance().getAccountControl().getCurrentAccountInfo().getOnlineStatus());
                break;

            case R.id.account_options_remove:
                // Delete
                assert getListView().getSelectedItem() instanceof IMAccount;
                AppControl.getInstance().getAccountControl().removeAccount((IMAccount)getListView().getSelectedItem());
                break;

            case R.id.common_about:
                showDialog(ID_DIALOG_ABOUT);
                break;
            case R.id.common_exit:
                AppControl.getInstance().getUiControl().disconnect();
                break;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected final void onPrepareDialog(int id, Dialog dialog)
    {
        // Runs before every showing of a managed dialog, so reused dialogs always get the current
        // error text and account.
        if(id == ID_DIALOG_ACCOUNT_ERROR)
        {
            AlertDialog dialog2 = (AlertDialog)dialog;

            dialog2.setMessage(errorMessages);
        }
        else if(id == ID_DIALOG_DELETE_ACCOUNT)
        {
            // dialogAccount records which account the open delete dialog is about.
            if(selectedAccount instanceof IMAccount)
            {
                AppControl.getInstance().getUiControl().setDialogShowing(true);
                SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.account_list_dialog_delete_message));
                sb.append("\n").append(NameUtils.accountLabel((IMAccount)selectedAccount, this));
                ((AlertDialog)dialog).setMessage(sb);
                dialogAccount = (IMAccount)selectedAccount;
            }
        }
        else if(id == ID_DIALOG_RETRY_ACCOUNT)
        {
            ((AlertDialog)dialog).setMessage(errorMessages);
        }
        super.onPrepareDialog(id, dialog);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public final boolean onPrepareOptionsMenu(android.view.Menu menu)
    {
        //handle delete item
        android.view.MenuItem itemDel = menu.findItem(R.id.account_options_delete);
        // The selected item is null in touch mode, which hides all three account actions.
        Object selectedObj = getListView().getSelectedItem();
        itemDel.setVisible(selectedObj instanceof IMAccount);

        //handle remove item
        android.view.MenuItem itemRemove = menu.findItem(R.id.account_options_remove);
        itemRemove.setVisible((selectedObj instanceof IMAccount) && ((IMAccount)selectedObj).getPriority() == 2);

        //handle enable item
        android.view.MenuItem itemEnable = menu.findItem(R.id.account_options_enable);
        // Enable shows for priority 3 or 0 and Remove for priority 2, so the two never appear
        // together; Delete shows for any IMAccount.
        itemEnable.setVisible(((selectedObj instanceof IMAccount) && (((IMAccount)selectedObj).getPriority() == 3 || ((IMAccount)selectedObj)
            .getPriority() == 0)));

        return true;

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // check if the "add account" dialog is showing...
        if(addAccountDialog != null && addAccountDialog.isShowing())
        {
            outState.putAll(addAccountDialog.onSaveInstanceState());
            outState.putInt(SAVED_SHOWING_DIALOG, ID_DIALOG_ADD_ACCOUNT);
        }
        else if(accountsDialog != null && accountsDialog.isShowing())
        {
            outState.putAll(accountsDialog.onSaveInstanceState());
            outState.putInt(SAVED_SHOWING_DIALOG, ID_DIALOG_ACCOUNT_SELECT);
        }
    }

    /**
     * Returning false keeps the search key from opening search on this screen.
     */
    @Override
    public final boolean onSearchRequested()
    {
        return false;
    }

    @Override
    protected final void onStart()
    {
        super.onStart();
        // The analytics session opened here is ended in onStop, pairing each start with a stop.
        FlurryLogger.getInstance().startSession(this);
        FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.ACT_ACCOUNTS);
    }

    @Override
    protected final void onStop()
    {
        super.onStop();
        FlurryLogger.getInstance().endSession(this);

    }

}
