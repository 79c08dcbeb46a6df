/*
 * Shows the user's contact list and keeps it current while handling the actions taken on it. The
 * list is backed by a ContactListAdapter that listens to the contact controller and the image
 * cache. The activity listens for contact, control and preference events, and for clicks, and
 * turns them into list refreshes, dialogs or controller calls. Numbered dialogs are created once
 * in onCreateDialog and refilled in onPrepareDialog each time they are shown. A pending contact
 * add and an open add or edit dialog are saved in onSaveInstanceState and rebuilt in onCreate.
 * Listeners are added in onCreate and onResume, and removed in onPause and onDestroy.
 */
package com.ralnerex.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.ads.AdsProvider;
import com.ralnerex.android.adapters.ContactListAdapter;
import com.ralnerex.android.adapters.ProfileHeader;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.C2DMPushControl;
import com.ralnerex.android.control.ControlStateException;
import com.ralnerex.android.ui.ads.AdsViewHelper;
import com.ralnerex.android.ui.ads2.ActivityNavigator;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.ContactController;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactListener;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.domain.contact.GroupMode;
import com.ralnerex.sdk.domain.contact.ShowMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as four kinds of listener, so preference changes, view clicks, contact events
 * and control events all arrive through the methods below.
 */
public final class ContactListActivity extends ListActivity implements SharedPreferences.OnSharedPreferenceChangeListener, OnClickListener, ContactListener, ControlListener {
	/** The context menu remove. */
	private static final int CONTEXT_MENU_REMOVE = 2;
	/** Context menu item to block a contact. */
	private static final int CONTEXT_MENU_BLOCK = 3;
	/** Context menu item to unblock a contact. */
	private static final int CONTEXT_MENU_UNBLOCK = 4;
	/** The dialog about. */
	private static final int DIALOG_ABOUT = 8;
	/** The dialog error. */
	private static final int DIALOG_ERROR = 1;
	/** Dialog telling that a feature is not supported yet. */
	private static final int DIALOG_EXISTING_CONTACT = 4;
	/** The dialog add contact. */
	private static final int DIALOG_ADD_CONTACT = 3;
	/** Dialog shown when a contact is going to be removed. */
	private static final int DIALOG_REMOVE = 5;
	/** The dialog edit. */
	private static final int DIALOG_EDIT = 6;
	/**
	 * Dialog asking the user to confirm adding toBeAddedContact; it is built with a dismiss
	 * listener so closing it can be handled.
	 */
	private static final int DIALOG_ADD_CONTACT_CONFIRMATION = 9;
	/**
	 * Tag used for the warnings and errors this activity logs.
	 */
	private static final String TAG = "ContactListActivity";
	/** DialogMessage */
	String dialogMessage;
	/** AddBuddyDialog */
	private AddBuddyDialog statusDialog;
	/**
	 * Created lazily and kept for reuse; created with this activity passed twice, and onClick
	 * checks that it is showing before acting on its buttons.
	 */
	@SuppressWarnings("hiding")
	BuddyInfoDialog contactDialog;
	/** The Control. */
	@SuppressWarnings("hiding")
	AppControl control;
	/** The ContactListAdapter. */
	private ContactListAdapter contactListAdapter;
	/** The Selected Contact. */
	Contact selectedContact;
	/** The to be added contact. */
	Contact toBeAddedContact;
	/** A listener for listening to account events. */
	private ProfileHeader accountListener;

	/** a view that shows special extra fun stuff */
	private DYKView dykView;

	/**
	 * Screen density read in onCreate; onResume uses it to turn the promotion view's 120 dp height
	 * into pixels.
	 */
	private float density;

	/**
	 * Ad view for the contacts list location; it is added as an ad listener in onCreate and
	 * removed in onDestroy, and onResume enables or disables its UI.
	 */
	private AdsViewHelper adsView;

	/**
	 * Stores the contact first, because onPrepareDialog reads selectedContact to build the removal
	 * message and the yes listener acts on the stored contact.
	 */
	private void showRemoveDialog(final Contact contact)
	{
		selectedContact = contact;
		showDialog(DIALOG_REMOVE);
	}

	/**
	 * Shows the message in the error dialog.
	 */
	final void showContactStatus(final String message)
	{
		// The message must be stored before showDialog, since the dialog is cached after its first
		// creation and onPrepareDialog copies this field into it on every show.
		dialogMessage = message;
		showDialog(DIALOG_ERROR);
	}

	/**
	 * Synchronized because contact events can call this while onCreate also calls it. A pending
	 * contact is kept unless force is true; for example, with a pending contact and force false
	 * the controller is not asked again, but the dialog task is still posted.
	 */
	synchronized void reloadContacts(final boolean force)
	{
		if (toBeAddedContact == null || force)
		{
			toBeAddedContact = control.getContactControl().getSelectedContact();
		}
		if (toBeAddedContact != null)
		{
			// The dialog is shown through a task posted to the UI thread, so this method can be
			// called from any thread.
			runOnUiThread(new ShowContactDialogTask(this));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Mirrors onResume: notification handling is paused and control events stop arriving until
		// the activity resumes.
		control.getNotificationControl().onActivityPaused(this);
		control.removeListener((ControlListener) this);
	}

	/**
	 * Returns false when the edit dialog has never been created, so callers can test it without a
	 * null check.
	 */
	final Boolean isContactDialogShowing()
	{
		if (contactDialog != null)
		{
			return contactDialog.isShowing();
		}
		return false;
	}

	private void showContactDialog(final Contact contact)
	{
		// Both list and header positions are read into the same two-element array, which starts at
		// -1, -1.
		int left[] = new int[] { -1, -1 };
		findViewById(R.id.userInfo).getLocationOnScreen(left);


		getListView().getLocationOnScreen(left);


		ContactController cController = control.getContactControl();
		if (contactDialog == null)
		{
			contactDialog = new BuddyInfoDialog(this, this);
		}
		// The contact is passed to the controller's renameContact before the dialog is given it;
		// onListItemClick makes the same call before opening a chat.
		cController.renameContact(contact);
		contactDialog.setContact(contact);
		// onCreateDialog returns this same contactDialog for DIALOG_EDIT, so it must be set above
		// before showDialog runs.
		showDialog(DIALOG_EDIT);
	}

	/**
	 * Refresh the whole list from the data in the contact control.
	 */
	private void refreshList()
	{
		// The refresh is posted to the UI thread because this is reached from control events as
		// well as from onResume.
		runOnUiThread(new SearchFilterUpdateTask(this));
	}

	@Override
	public void onContactEvent(final ContactEvent event)
	{
		// Events are matched by the type their data carries; types not tested here are ignored.
		if (event.getData().equals(ContactEvent.Type.CONTACT_ADDED_FAIL))
		{
			// An extra is appended after a colon when present; for example, an extra of "timeout"
			// gives the add-error text followed by ": timeout".
			String msg = (event.getExtra() != null) ? (": " + event.getExtra()) : "";
			msg = getString(R.string.contact_add_error) + msg;
			runOnUiThread(new ContactStatusTask(this, msg));
		}
		else if (event.getData().equals(ContactEvent.Type.CONTACT_NEW_ADD_REQUEST))
		{
			// A new add request re-reads the selected contact only if none is pending, so an
			// earlier unanswered request is not replaced.
			reloadContacts(false);
		}
		else if (event.getData().equals(ContactEvent.Type.CONTACT_BLOCK_FAIL))
		{
			// The failed contact is taken from the extra only when it is a Contact; then its name
			// and service name are appended, as in ": Name[Service]".
			Contact errCon = (event.getExtra() instanceof Contact) ? ((Contact) event.getExtra()) : null;
			String msg = (errCon != null) ? (": " + errCon.getName() + "[" + errCon.getAccount().getServiceName() + "]") : "";
			control.getUiControl().showMessage(getString(R.string.contact_block_error) + msg);
		}
		else if (event.getData().equals(ContactEvent.Type.CONTACT_UNBLOCK_FAIL))
		{
			Contact errCon = (event.getExtra() instanceof Contact) ? ((Contact) event.getExtra()) : null;
			String msg = (errCon != null) ? (": " + errCon.getName() + "[" + errCon.getAccount().getServiceName() + "]") : "";
			control.getUiControl().showMessage(getString(R.string.contact_unblock_error) + msg);

		}
		else if (event.getData().equals(ContactEvent.Type.FIRST_TIME_XMS_CONTACT_ADDED))
		{
			// The first contact of this kind triggers a full list refresh task on the UI thread.
			runOnUiThread(new ContactListRefreshTask(this));
		}
	}

	@Override
	public void onControlEvent(final ControlEvent event)
	{
		if (event.getData() == ControlEvent.Type.QUICKSEARCH_UPDATED)
		{
			// Both the posted search filter refresh and the adapter's own refresh run, so the list
			// matches the new quick search text.
			refreshList();
			if (contactListAdapter != null)
			{
				contactListAdapter.refresh();
			}
		}
	}

	/**
	 * Set on a configuration change and cleared at the end of onResume; volatile so a read from
	 * another thread sees the latest value.
	 */
	private volatile boolean configChanged = false;

	public final boolean isConfigChanged()
	{
		return configChanged;
	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
		case R.id.buddyInfoBlockToggleButton:
			// The toggle acts only while the edit dialog is up; its new checked state selects
			// block or unblock for that dialog's contact.
			if (isContactDialogShowing())
			{
				ContactController cController = control.getContactControl();
				ToggleButton toggleButton = (ToggleButton) v;
				boolean checked = toggleButton.isChecked();
				if (checked)
				{
					cController.blockContact(contactDialog.getContact());
				}
				else
				{
					cController.unblockContact(contactDialog.getContact());
				}
			}
			break;

		case R.id.voiceCallButton:
			if (isContactDialogShowing())
			{
				// This button only closes the contact dialog.
				contactDialog.dismiss();
			}
			break;

		case R.id.sendFileButton:
			if (isContactDialogShowing())
			{
				// This button opens the removal confirmation for the contact in the dialog.
				showRemoveDialog(contactDialog.getContact());
			}
			break;

		case R.id.searchCloseButton:
			// Clearing the filter is expected to come back as a QUICKSEARCH_UPDATED control event,
			// which refreshes the list.
			control.setQuickSearchFilter(null);
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Lets the next onResume show the promotion view without animation.
		configChanged = true;
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		// The base result is returned whatever action runs below.
		boolean result = super.onContextItemSelected(item);
		ContactController contactController = control.getContactControl();
		// selectedContact is set by onCreateContextMenu for the long-pressed row; if that row held
		// no contact, no action runs.
		if (selectedContact != null)
		{
			switch (item.getItemId())
			{
			// Menu.FIRST is 1, so the edit item cannot clash with the remove, block and unblock
			// ids, which are 2 to 4.
			case Menu.FIRST:
				showContactDialog(selectedContact);
				break;

			case CONTEXT_MENU_REMOVE:
				showRemoveDialog(selectedContact);
				break;

			case CONTEXT_MENU_BLOCK:
				contactController.blockContact(selectedContact);
				break;

			case CONTEXT_MENU_UNBLOCK:
				contactController.unblockContact(selectedContact);
				break;

			default:
				break;
			}
		}
		return result;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The control is only created when none is held yet; onDestroy sets it back to null.
		if (control == null)
		{
			control = AppControl.create(getApplicationContext());
		}
		control.registerActivity(this);
		setTheme(android.R.style.Theme_Light);
		setContentView(R.layout.contactlist);

		adsView = new AdsViewHelper(this, control.getAdControl(), AdsProvider.AdsLocation.CONTACTS_LIST);
		accountListener = new ProfileHeader(this);

		findViewById(R.id.searchCloseButton).setOnClickListener(this);

		ContactController cController = control.getContactControl();

		// The adapter receives contact events and image cache updates, and it must exist before
		// onSharedPreferenceChanged runs below, which sets its offline filter.
		contactListAdapter = new ContactListAdapter(this, this, control);
		cController.addContactListener(contactListAdapter);
		control.getDataStore().getFullImageCache().addListener(contactListAdapter);
		setListAdapter(contactListAdapter);
		registerForContextMenu(this.getListView());
		density = getResources().getDisplayMetrics().density;
		if (savedInstanceState != null)
		{
			// A pending add is rebuilt only when all three saved strings exist and an account
			// still matches the saved network name and user id; otherwise it is dropped.
			if (savedInstanceState.getString("SAVED_TO_BE_ADDED_CONTACT") != null && savedInstanceState.getString("SAVED_TO_BE_ADDED_ACCOUNT_USERID") != null && savedInstanceState.getString("SAVED_TO_BE_ADDED_ACCOUNT_NETWORK") != null)
			{
				IMAccount tbaAccount = control.getAccountControl().getAccountByName(savedInstanceState.getString("SAVED_TO_BE_ADDED_ACCOUNT_NETWORK"), savedInstanceState.getString("SAVED_TO_BE_ADDED_ACCOUNT_USERID"));
				if (tbaAccount != null)
				{
					toBeAddedContact = new Contact(tbaAccount, savedInstanceState.getString("SAVED_TO_BE_ADDED_CONTACT"));
					showDialog(DIALOG_ADD_CONTACT_CONFIRMATION);
				}
			}

			// getInt gives 0 when nothing was saved, which matches neither dialog id, so no dialog
			// is rebuilt.
			int dlg = savedInstanceState.getInt("CLA_SAVED_SHOWING_DIALOG");
			if (dlg == DIALOG_ADD_CONTACT)
			{
				// The dialog is made and restored before showDialog, so onCreateDialog reuses this
				// instance instead of making an empty one.
				statusDialog = new AddBuddyDialog(this);
				statusDialog.onRestoreInstanceState(savedInstanceState);
				showDialog(dlg);
			}
			else if (dlg == DIALOG_EDIT)
			{
				contactDialog = new BuddyInfoDialog(this, this);
				contactDialog.onRestoreInstanceState(savedInstanceState);
				showDialog(dlg);
			}

		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(this);
		// A null key makes the handler apply the sort mode and the offline filter from the stored
		// preferences at start-up.
		onSharedPreferenceChanged(prefs, null);
		findViewById(R.id.userInfo).setOnClickListener(new UserInfoClickListener(this));

		// Picks up a contact that the controller already has selected when the activity starts.
		reloadContacts(false);

		// The promotion view is inflated once and added to the layout; onResume decides whether it
		// is shown.
		if (dykView == null)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dykView = (DYKView) inflater.inflate(R.layout.dykview, null);
		}

		if (dykView != null)
		{
			RelativeLayout contactListLayout = (RelativeLayout) findViewById(R.id.contactListLayout);
			contactListLayout.addView(dykView);
		}

		control.getAdControl().addListener(adsView);
		adsView.loadAdView();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Contact contact = null;
		// Only rows that hold a Contact get a menu; other rows get no items.
		if (info != null && getListAdapter().getItem(info.position) instanceof Contact)
		{
			contact = (Contact) getListAdapter().getItem(info.position);
		}
		if (contact != null)
		{
			// The items are chosen from the account: edit is left out for XMSA accounts, remove
			// needs file transfer support, and block or unblock needs voice support and depends on
			// whether the contact is already blocked.
			if (contact.getAccount().getType() != IMAccount.IMType.XMSA)
			{
				menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.contact_edit);
			}
			if (contact.getAccount().supportsFileTransfer())
			{
				menu.add(Menu.NONE, CONTEXT_MENU_REMOVE, Menu.NONE, R.string.remove);
			}
			if (contact.getAccount().supportsVoice())
			{
				if (contact.isBlocked())
				{
					menu.add(Menu.NONE, CONTEXT_MENU_UNBLOCK, Menu.NONE, R.string.voice_cancel);
				}
				else
				{
					menu.add(Menu.NONE, CONTEXT_MENU_BLOCK, Menu.NONE, R.string.voice_call);
				}
			}

			// Stored for onContextItemSelected, which acts on this contact when an item is picked.
			selectedContact = contact;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;

		switch (id)
		{
		case DIALOG_ERROR:
			// The message set here is also set again in onPrepareDialog, because the built dialog
			// is cached and later shown with new text.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(dialogMessage).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(R.string.ok, new DismissDialogListener1(this)).create();

			break;

		case DIALOG_ADD_CONTACT:
			if (statusDialog == null)
			{
				statusDialog = new AddBuddyDialog(this);
			}
			// The UI control is told a dialog is up each time this dialog is created.
			control.getUiControl().setDialogShowing(true);
			dialog = statusDialog;
			break;

		case DIALOG_EXISTING_CONTACT:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Not Supported Yet");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage("This feature is not supported yet.");
			builder.setNeutralButton("Dismiss", new DismissDialogListener4(this));
			dialog = builder.create();
			break;

		case DIALOG_REMOVE:
			// Built with the parent activity as its context and returned at once, so the super
			// fallback below is not reached for this id.
			return new AlertDialog.Builder(getParent()).setTitle(R.string.contact_rm_dialog).setMessage(R.string.contact_rm_dialog_text).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes,
					new RemoveContactListener(this)).setNegativeButton(android.R.string.no, new ContactDialogClickListener(this)).create();

		case DIALOG_EDIT:
			// This is null if the edit dialog was never made; the fallback below then asks the
			// base class.
			dialog = contactDialog;
			break;
		case DIALOG_ADD_CONTACT_CONFIRMATION:
			dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dia_add_title).setMessage(R.string.dia_add_text).setPositiveButton(R.string.OK,
					new ContactShowListener(this)).setNegativeButton(R.string.cancel, new ContactHideListener(this)).create();
			dialog.setOnDismissListener(new ContactDialogDismissListener(this));
			break;
		case DIALOG_ABOUT:
			dialog = new AboutDialog(this);
		default:
			break;
		}

		// Ids with no dialog of their own are passed to the base implementation.
		if (dialog == null)
		{
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list, menu);
		// The survey item is shown only when the control has a survey address.
		menu.findItem(R.id.survey).setVisible(false);
		if (control.getSurveyUrl() != null)
		{
			menu.findItem(R.id.survey).setVisible(true);
		}
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The null check skips all cleanup when the control was never set.
		if (control != null)
		{
			// The finally block unregisters the activity and drops the control even if removing a
			// listener throws.
			try
			{
				control.getAdControl().removeListener(adsView);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				prefs.unregisterOnSharedPreferenceChangeListener(this);
				ContactController cController = control.getContactControl();
				cController.removeContactListener(this);
				if (contactListAdapter != null)
				{
					cController.removeContactListener(contactListAdapter);
					control.getDataStore().getFullImageCache().removeListener(contactListAdapter);
					// Stops the adapter's refresh thread so it does not keep running after the
					// activity is gone.
					contactListAdapter.stopRefreshThread();
				}
				if (accountListener != null)
				{
					control.getAccountControl().removeAccountListener(accountListener);
					control.getDataStore().getFullImageCache().removeListener(accountListener);
				}
			}
			finally
			{
				control.unregisterActivity(this);
				control = null;
			}

		}

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Back first clears a non-empty quick search and consumes the key; with no filter, or an
		// empty one, back is handled by the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			try
			{
				String searchText = control.getQuickSearchFilter();
				if (searchText != null && searchText.length() > 0)
				{
					control.setQuickSearchFilter(null);
					return true;
				}
			}
			catch (ControlStateException e)
			{
				// If the control is in the wrong state, the warning is logged and the key falls
				// through to the base class.
				Log.w(TAG, "We're out of Control!", e);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tapping a contact that is not blocked opens its conversation and starts MainActivity
	 * with TAB_ID 1. An IllegalStateException leaves the click with no effect.
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		super.onListItemClick(l, v, position, id);
		try
		{
			ContactController cController = control.getContactControl();
			Object o = l.getItemAtPosition(position);
			if (o instanceof Contact)
			{
				Contact contact = (Contact) o;
				if (!contact.isBlocked())
				{
					// The contact is passed to renameContact before its chat window is opened.
					cController.renameContact(contact);
					control.getConversationControl().openChatWindow(contact);
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("com.ralnerex.android.ui.MainActivity.TAB_ID", 1);
					startActivity(intent);
				}

			}
		}
		catch (IllegalStateException e)
		{
			// ignored
		}
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item)
	{
		switch (item.getItemId())
		{

		case R.id.signout:
			control.getUiControl().onSignInRequested();
			break;

		case R.id.addBuddy:
			showDialog(DIALOG_ADD_CONTACT);
			break;
		case R.id.editBuddy:
			// Edit works on the list's selected item, so it does nothing when the selection is not
			// a contact.
			if (getListView().getSelectedItem() instanceof Contact)
			{
				showContactDialog((Contact) getListView().getSelectedItem());
			}
			break;

		case R.id.settings:
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			break;

		case R.id.survey:
			Intent web = new Intent(this, WebActivity.class);
			// The survey address and a page type of 1 are passed to the web activity as extras.
			web.putExtra("com.ralnerex.android.ui.WebActivity.PAGE_URL_KEY", control.getSurveyUrl());
			web.putExtra("com.ralnerex.android.ui.WebActivity.PAGE_TYPE", 1);
			startActivity(web);
			break;
		case R.id.about:
			showDialog(DIALOG_ABOUT);
			break;

		case R.id.quicksearch:
			Intent quicksearch = new Intent(this, MainActivity.class);
			// Quick search opens MainActivity with a custom action instead of searching in this
			// activity.
			quicksearch.setAction("com.ralnerex.android.intent.OPEN_QUICKSEARCH");
			startActivity(quicksearch);
			break;

		default:
			break;
		}
		// The base implementation is always called after the item is handled.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		if (id == DIALOG_ERROR)
		{
			AlertDialog alert = (AlertDialog) dialog;
			alert.setMessage(dialogMessage);
		}
		else if (id == DIALOG_ADD_CONTACT_CONFIRMATION)
		{
			if (toBeAddedContact != null)
			{
				control.getUiControl().setDialogShowing(true);
				// The message is rebuilt on every show because the dialog is cached; it is the
				// contact name, a space, then the add prompt text.
				StringBuilder message = new StringBuilder(toBeAddedContact.getName()).append(' ').append(getResources().getString(R.string.dia_add_text));
				AlertDialog alert = (AlertDialog) dialog;
				alert.setMessage(message.toString());
			}
		}
		else if (id == DIALOG_REMOVE)
		{
			if (selectedContact != null)
			{
				// The message reads as the prompt, then a new line, then the name and network in
				// parentheses, as in "Name (Network)".
				control.getUiControl().setDialogShowing(true);
				StringBuilder message = new StringBuilder(getResources().getString(R.string.contact_rm_dialog_text));
				message.append('\n').append(selectedContact.getDisplayName()).append(" (").append(selectedContact.getAccount().getNetworkName()).append(')');
				AlertDialog alert = (AlertDialog) dialog;
				alert.setMessage(message.toString());
			}
		}
		else if (id == DIALOG_ADD_CONTACT)
		{
			((AddBuddyDialog) dialog).setupViews(this);
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Add contact is offered only when at least one account has priority 2 and supports
		// groups; the loop stops at the first such account.
		boolean haveXms = false;
		boolean result = false;
		try
		{
			for (IMAccount account : control.getAccountControl().getAccounts())
			{
				if (account.getPriority() == 2)
				{
					if (account.supportsGroups())
					{
						haveXms = true;
						break;
					}
				}
			}

			// Quick search is offered only while no filter is set.
			menu.findItem(R.id.quicksearch).setVisible(false);

			if (control.getQuickSearchFilter() == null)
			{
				menu.findItem(R.id.quicksearch).setVisible(true);
			}

			menu.findItem(R.id.addBuddy).setVisible(haveXms);
			// Edit is shown only when the focused list has a selected contact that is not from an
			// XMSA account; when the selection is not a contact, the item keeps its inflated
			// visibility.
			if (getListView().isFocused() && getListView().getSelectedItemPosition() != AdapterView.INVALID_POSITION)
			{
				if (getListView().getSelectedItem() instanceof Contact)
				{
					Contact contact = (Contact) getListView().getSelectedItem();
					menu.findItem(R.id.editBuddy).setVisible(contact.getAccount().getType() != IMAccount.IMType.XMSA);
				}
			}
			else
			{
				menu.findItem(R.id.editBuddy).setVisible(false);
			}
			// Reached only when no IllegalStateException was thrown; otherwise false is returned
			// and no menu appears.
			result = true;
		}
		catch (IllegalStateException e)
		{
			// ignored
		}

		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ActivityNavigator nc = control.getNotificationControl();
		// When an in-app notification is showing, the promotion view is not shown and the ad UI is
		// turned off.
		boolean isInAppNotShowing = nc.tryShowFor(this);
		findViewById(R.id.uploadProgressBar).setVisibility(View.GONE);
		ContactController cController = control.getContactControl();
		// The control and contact listeners are added again on every resume because onPause
		// removes the control listener.
		control.addListener(this);
		if (contactListAdapter != null)
		{
			cController.addContactListener(contactListAdapter);
			// the quick search may have changed while paused, when no control event reached this
			contactListAdapter.refresh();
		}
		cController.addContactListener(this);
		refreshList();
		boolean showDyk = isInAppNotShowing;
		String l = "showingInAppNotification: " + isInAppNotShowing;
		if (!showDyk)
		{
			// With no notification, the promotion view is shown when one is ready, docked to the
			// bottom and 120 dp tall; at density 1.5 that gives 180 pixels.
			if (nc.isPrestitialReady())
			{
				showDyk = true;
				// No animation when the resume follows a configuration change, so a rotation does
				// not replay it.
				boolean animate = !configChanged;
				try
				{
					if (dykView != null)
					{
						RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) dykView.getLayoutParams();
						layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						layout.height = (int) (120 * density);
						dykView.setLayoutParams(layout);
						// The event is logged and the view shown only while it is still hidden, so
						// a resume with it already up logs nothing.
						if (dykView.getVisibility() == View.GONE)
						{
							Map<String, String> map = new HashMap<String, String>(2);
							map.put("dyk", "shown");
							FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.XMS_CROSS_PROMOTION, map);
							dykView.setShown(true, animate);
						}
					}
				}
				catch (Exception e)
				{
					Log.e(TAG, "Could not show dykView", e);
				}
			}
		}
		// Ads are disabled while a notification or the promotion view is showing, and enabled
		// otherwise.
		if (showDyk)
		{
			adsView.setUIEnabled(false);
		}
		else
		{
			adsView.setUIEnabled(true);
		}
		// Cleared here so only the first resume after a configuration change skips the animation.
		configChanged = false;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The contact is saved as its name, user id and network name, which onCreate needs to
		// rebuild it from the matching account.
		if (toBeAddedContact != null)
		{
			outState.putString("SAVED_TO_BE_ADDED_CONTACT", toBeAddedContact.getName());
			outState.putString("SAVED_TO_BE_ADDED_ACCOUNT_USERID", toBeAddedContact.getAccount().getUserId());
			outState.putString("SAVED_TO_BE_ADDED_ACCOUNT_NETWORK", toBeAddedContact.getAccount().getNetworkName());
		}
		// Only one dialog is saved, and the add dialog comes first, so an edit dialog open at the
		// same time is not restored.
		if (statusDialog != null && statusDialog.isShowing())
		{
			outState.putAll(statusDialog.onSaveInstanceState());
			outState.putInt("CLA_SAVED_SHOWING_DIALOG", DIALOG_ADD_CONTACT);
		}
		else if (isContactDialogShowing())
		{
			outState.putAll(contactDialog.onSaveInstanceState());
			outState.putInt("CLA_SAVED_SHOWING_DIALOG", DIALOG_EDIT);
		}

	}

	/**
	 * Don't allow searching from here.
	 */
	@Override
	public boolean onSearchRequested()
	{
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key)
	{
		// A null key comes from onCreate and applies the sort setting at start-up.
		if (key == null || key.equals("sortby"))
		{
			ContactController contactController = control.getContactControl();
			ShowMode showMode = ShowMode.SCREENNAME;
			GroupMode groupMode = GroupMode.ONLINEOFFLINE;

			// Sort values map to a group mode: "1" is by group, "2" is by network, and "0" or any
			// other number is online and offline; the show mode always stays on screen name.
			switch (Integer.parseInt(prefs.getString("sortby", "0")))
			{
			case 1:
				groupMode = GroupMode.GROUP;
				break;

			case 2:
				groupMode = GroupMode.NETWORK;
				break;

			default:
			}
			contactController.getGroupController().setDisplayMode(groupMode, showMode);
		}
		else if (key.equals("spimblocked"))
		{
			AccountController accountController = control.getAccountControl();
			EAccount account = accountController.getCurrentAccountInfo();
			boolean spimBlocked = prefs.getBoolean("spimblocked", true);
			// The server is sent a message only when the stored flag differs from the account's,
			// so setting the same value again sends nothing.
			if (account != null && spimBlocked != account.isBlocked())
			{
				account.setBlocked(spimBlocked);
				accountController.sendAccountMessage(account, "blockmsgunknownusr=" + Boolean.toString(account.isBlocked()));
			}
		}
		else if (key.equals("set_as_away") || key.equals("auto_reply") || key.equals("push_timeout"))
		{
			if (control.isPushEnabled())
			{
				// An away value of -1 clears the auto reply before it is sent; these settings are
				// pushed only when push is enabled.
				Integer away = Integer.valueOf(prefs.getString("set_as_away", "-1"));
				String autoReply = prefs.getString("auto_reply", null);
				if (away.intValue() == -1)
				{
					autoReply = null;
				}
				Integer timeout = Integer.valueOf(prefs.getString("push_timeout", C2DMPushControl.DEFAULT_PUSH_TIMEOUT));
				control.getPushControl().setAutoReply(autoReply, away, timeout);
			}
		}
		// The offline filter is applied after any key changes, not only for its own key.
		if (contactListAdapter != null)
		{
			contactListAdapter.setOnlineOnly(prefs.getBoolean("hide_offline", false));
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Starts the analytics session that onStop ends, and logs a contacts-screen event each
		// time the activity starts.
		FlurryLogger.getInstance().startSession(this);
		FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.ACT_CONTACTS);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryLogger.getInstance();
		FlurryLogger.getInstance().endSession(this);
	}
}
