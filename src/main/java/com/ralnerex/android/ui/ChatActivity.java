/*
 * Runs one chat screen. It shows the conversation with the contact that the conversation
 * controller reports as current, lets the user type and send text, emoticons and photos, and
 * slides in a notice when a message arrives from another contact. onCreate wires the views and
 * listeners and registers with the app controller and three image caches, and onDestroy removes
 * those registrations. onResume calls refreshCurrentChat, which builds a new ChatAdapter whenever
 * the current contact changes. Account, contact and current-chat events are posted to the UI
 * thread with runOnUiThread before they touch views. The visible flag is set by refreshCurrentChat
 * and cleared by hideChat, which onPause calls.
 */
package com.ralnerex.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.ads.AdsProvider;
import com.ralnerex.android.adapters.ChatAdapter;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.commons.BitmapUtils;
import com.ralnerex.android.commons.ScreenStateMonitor;
import com.ralnerex.android.commons.cache.bitmap.CacheObserver;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.PhotoCache;
import com.ralnerex.android.drawable.EmoticonImageView;
import com.ralnerex.android.emoticons.EmoticonManager;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.android.ui.ads.AdsViewHelper;
import com.ralnerex.sdk.android.control.ChatController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatListener;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactListener;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.util.CancelledException;
import com.ralnerex.util.ProgressListener;

import java.io.File;
import java.util.Timer;

/**
 * Acts as its own text watcher, click handler, cache observer, transfer progress listener and
 * account, contact and chat listener, so this one instance is registered with each source in
 * onCreate and removed again in onDestroy.
 */
public class ChatActivity
    extends FragmentActivity
    implements TextWatcher, View.OnClickListener, CacheObserver, ProgressListener, AccountListener, ChatListener,
    ContactListener
{

    static final String TAG = ChatActivity.class.getSimpleName();

    ImageButton photoButton;
    private Button      sendButton;

    /**
     * Turns the send button, photo button and text field on or off together; updateStatusText
     * decides the value from the contact and account state.
     */
    private void setInputEnabled(boolean enabled)
    {
        View[] array = new View[] { sendButton, photoButton, messageInput };
        for (int i = 0; i < array.length; i++)
        {
            View view = array[i];
            view.setEnabled(enabled);
            view.setFocusable(enabled);
            // Only the text field is made focusable in touch mode, so the buttons keep their
            // normal press behaviour while a tap on the field can still give it the cursor.
            if (view instanceof EditText)
            {
                view.setFocusableInTouchMode(enabled);
            }
        }
    }

    /**
     * Bundle key for the id of the open dialog. onCreate reads it with getInt, whose default of 0
     * matches none of the dialog ids, so no dialog is reopened when the key is absent.
     */
    private static final String SAVED_SHOWING_DIALOG = "CHT_SAVED_SHOWING_DIALOG";

    /**
     * Dialog ids passed to showDialog. onCreateDialog maps each id to a dialog, and
     * onPrepareDialog adjusts the emoticon dialog before each show.
     */
    private static final int CONTACT_LIST_MENU    = 20;
    private static final int CONTACT_OPTIONS_MENU = 21;
    private static final int REMOVE_CONTACT_DLG   = 22;
    private static final int EMOTICON_DIALOG      = 23;

    /**
     * Bundle key for the unsent text, written in onSaveInstanceState and restored in onCreate.
     */
    private static final String CHAT_INPUT = "CHAT_INPUT";

    AdsViewHelper       adsController;

    private EmoticonDialog emoticonDialog;

    /**
     * Listener for the animations of the chat toast.
     */
    private final Animation.AnimationListener animationListener = new ToastAnimationListener(this);

    /**
     * Either view may be missing from the layout, so each is null-checked, and a null contact
     * leaves both untouched.
     */
    void updateContactInfo(Contact contact)
    {
        if (contact != null)
        {
            OnlineStatus state = contact.getStatus();

            if (statusIcon != null)
            {
                statusIcon.setImageResource(StatusIcons.getAccountStatusIcon(contact.getAccount(), state));
            }

            if (nameText != null)
            {
                String name = contact.getDisplayName();
                nameText.setText(name);
            }
        }
    }

    /**
     * Sends the typed text to the current contact and clears the input.
     */
    static void sendMessage(ChatActivity activity)
    {
        ChatController chatControl = activity.controller.getConversationControl();
        String text = activity.messageInput.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces sends nothing and stays in the
        // field; nothing is sent while no contact is open.
        if (text.length() > 0 && activity.currentContact != null)
        {
            chatControl.sendMessage(activity.currentContact, text);
            activity.messageInput.getText().clear();
            if (activity.messageAdapter != null)
            {
                // Row 0 of the list is the header, so with 5 messages the rows are 0 to 5, and
                // selecting the adapter count of 5 scrolls to the newest message.
                activity.messageList.setSelection(activity.messageAdapter.getCount());
            }
        }
    }

    static void doNothing()
    {}

    /**
     * Opens the picker for a photo to send.
     */
    static void openPhotoPicker(ChatActivity activity)
    {
        // The picker is started from the parent activity with request code PICTURE_SOURCE_CHOOSER,
        // the code that onActivityResult here checks before sending the chosen photo.
        Intent intent = new Intent(activity.getParent(), SendPhotoPickerActivity.class);
        activity.getParent().startActivityForResult(intent, PICTURE_SOURCE_CHOOSER);
    }

    /**
     * Updates the notification view and starts its animation.
     * <p/>
     * Skips notifications in case when:
     * <ul>
     * <li>Current chat window is in the foreground.
     * <li>A notification view is shown already.
     * </ul>
     *
     * @param otherChat other contact
     * @param msgLine message line
     */
    final synchronized void showMessageNotification(Contact otherChat, ChatLine msgLine)
    {
        String str = TAG + "";

        // A message from the contact already open counts as showing. A notice that is already
        // visible is never replaced, so a second message that arrives during the slide-in is
        // dropped.
        boolean isShowing = currentContact != null && currentContact.equals(otherChat);
        if (!isShowing && notificationView.getVisibility() != View.VISIBLE)
        {
            // The tag keeps the sender, so the notificationX case in onClick can open that chat
            // when the notice is tapped.
            notificationView.setTag(otherChat);
            fillMessageNotificationView(notificationView, otherChat, msgLine);
            String str2 = TAG + "";
            // The animation callbacks go to animationListener, which onCreate attaches to both
            // slide animations.
            notificationView.startAnimation(slideInAnimation);
        }
    }

    private void fillMessageNotificationView(View view, Contact otherChat, ChatLine msgLine)
    {
        String str = "fillMessageNotificationView called for: " + otherChat;

        TextView contactNameView = (TextView) view.findViewById(R.id.contactX);
        contactNameView.setText(otherChat.getDisplayName());

        TextView contactMsgView = (TextView) view.findViewById(R.id.messageX);
        contactMsgView.setText(msgLine.getText());

        ImageView contactPhotoView = (ImageView) view.findViewById(R.id.photoX);
        if (contactPhotoView != null)
        {
            // The photo view is optional in the layout; the image comes from the full image cache,
            // keyed by the contact's display picture.
            contactPhotoView.setImageBitmap(controller.getDataStore().getFullImageCache().get(otherChat.getDisplayPicture()));
        }
    }

    final void showContactMenu(Contact userContact)
    {
        // The options dialog is built once and reused, with only its contact changed. showDialog
        // calls onCreateDialog only the first time an id is shown.
        if (contactOptionsDialog == null)
        {
            contactOptionsDialog = new BuddyInfoDialog(getParent(), this);
        }
        contactOptionsDialog.setContact(userContact);
        showDialog(CONTACT_OPTIONS_MENU);
    }

    /**
     * Requires currentContact to be non-null; each caller in this class checks that first.
     */
    private boolean isXmsaAccount()
    {
        return currentContact.getAccount().getType() == IMAccount.IMType.XMSA;
    }

    final void updateStatusText()
    {
        // Example: with the account at priority 2, a contact that is not blocked and has status
        // OFFLINE, the label shows the name followed by the offline text, and input stays enabled
        // unless the account is disabled.
        if (currentContact != null)
        {
            // 2 is the account's ready state
            if (currentContact.getAccount().getPriority() != 2 && !isXmsaAccount())
            {
                statusText.setText(R.string.ch_status_offline);
                statusText.setVisibility(View.VISIBLE);
            }
            else
            {
                // Only an unblocked contact can get input enabled. A blocked contact shows the
                // disabled text and falls through to disable input.
                if (!currentContact.isBlocked())
                {
                    if (currentContact.getStatus() == OnlineStatus.OFFLINE)
                    {
                        statusText.setText(currentContact.getDisplayName() + " " + getString(R.string.ch_contact_offline));
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setSelected(true);
                        setInputEnabled(!currentContact.getAccount().isDisabled());
                        return;
                    }
                    statusText.setVisibility(View.GONE);
                    setInputEnabled(true);
                    return;
                }
                statusText.setText(R.string.ch_contact_disabled);
                statusText.setVisibility(View.VISIBLE);
            }
        }
        // Reached with no contact, with the account not ready, or with a blocked contact; input
        // is disabled in all three cases.
        setInputEnabled(false);
    }

    public final Contact getContact()
    {
        return currentContact;
    }

    @Override
    public final void onAccountEvent(AccountEvent event)
    {
        // Only profile and account updates matter here; both post a ChatNotifyTask to the UI
        // thread, and every other type is ignored.
        AccountEvent.Type type = (AccountEvent.Type) event.getData();
        switch (type)
        {
            case EA_PROFILE_UPDATED:
            case EA_ACCOUNT_UPDATED:
                runOnUiThread(new ChatNotifyTask(this));
                break;
            default:
                break;
        }
    }

    @Override
    public final void onChatEvent(ChatEvent chatEvent)
    {
        Object eventType = chatEvent.getData();
        // A change of the current chat is handled on the UI thread through ConnectionCheckTask.
        // Any other event goes straight to the adapter on the calling thread and is dropped while
        // no adapter exists.
        if (ChatEvent.Type.CURRENTCHAT_CHANGED.equals(eventType))
            runOnUiThread(new ConnectionCheckTask(this));
        else if (messageAdapter != null)
            messageAdapter.onChatEvent(chatEvent);
    }

    @Override
    public final void onContactEvent(ContactEvent contactEvent)
    {
        if (contactEvent.getData() == ContactEvent.Type.CONTACT_UPDATED)
        {
            // The updated contact travels in the event's extra and is handed to ChatRefreshTask.
            runOnUiThread(new ChatRefreshTask(this, (Contact) contactEvent.getExtra()));
        }
    }

    public final void openImage(Attachment attachment)
    {
        Uri uri = null;
        // The image is opened only from the file in the local photo cache for the attachment URL.
        // When no file is cached, or no viewer accepts the JPEG type, a toast reports a failed
        // download instead.
        File imgFile = controller.getDataStore().getPhotoCache().getFile(attachment.getUrl());
        if (imgFile != null)
        {
            uri = Uri.fromFile(imgFile);
        }
        boolean showed;
        if (uri != null)
        {
            showed = BitmapUtils.openMediaViewer(this, uri, "image/jpeg");
        }
        else
        {
            showed = false;
        }
        if (!showed)
        {
            AndroidUtils.showToastText(this, getString(R.string.ch_photo_download_failed), 0, true);
        }
    }

    /**
     * Used for holding reference to contact for which we are showing chat window.
     */
    Contact currentContact;
    /**
     * Adapter for currentContact. It is replaced whenever the contact changes and is null while no
     * chat is open, so each user of it checks for null first.
     */
    ChatAdapter messageAdapter;

    /**
     * Slide animations for notificationView, both with linear interpolation and the shared
     * animationListener.
     */
    Animation slideInAnimation;
    Animation slideOutAnimation;

    private ImageView statusIcon;
    private TextView nameText;
    private TextView statusText;

    private View headerView;

    /**
     * Shows headerView at row 0 above the adapter's rows, which shifts every adapter position by
     * one.
     */
    ListView messageList;
    private RelativeLayout listContainer;
    BuddyInfoDialog contactOptionsDialog;

    /**
     * Created once by initServices; the rest of the class assumes it is set from onCreate on.
     */
    AppControl controller;

    EditText messageInput;

    /**
     * Notification object.
     */
    View notificationView;
    /**
     * Used during showing the notification box.
     */
    volatile Timer timer;

    /**
     * Icon edge in pixels: 40 density-independent pixels scaled by screen density, so at density
     * 1.5 it is 60.
     */
    int    iconSize;
    private FlurryLogger analyticsLogger;
    private ScreenStateMonitor visibilityChecker;
    /**
     * True between refreshCurrentChat and hideChat; read through isChatVisible.
     */
    private boolean            visible;
    View rootLayout;
    /**
     * Registered only on small and normal screens that have an ad container, and removed in
     * onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    final synchronized void cancelTimer()
    {
        // Cancels and drops the notification timer; nulling the field makes a second call do
        // nothing until a new timer is stored.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Will initialize all necessary services.
     */
    private synchronized void initServices()
    {
        // The guard means the controller and analytics logger are fetched only on the first call.
        if (controller == null)
        {
            controller = AppControl.create(getApplicationContext());
            analyticsLogger = FlurryLogger.getInstance();
        }
    }

    final void updateHeader()
    {
        // Does nothing until a contact is set, so the call in onCreate, made before any contact is
        // chosen, leaves the inflated header unchanged.
        if (currentContact != null)
        {
            String name = currentContact.getDisplayName();
            if (name == null)
            {
                name = "";
            }
            TextView nameView = (TextView) headerView.findViewById(R.id.name);
            nameView.setText(name);
            try
            {
                ((ImageView) headerView.findViewById(R.id.photo))
                    .setImageBitmap(controller.getDataStore().getFullImageCache().get(currentContact.getDisplayPicture()));
            }
            catch (IllegalStateException e)
            {
                // something wrong with cache.
            }
            // The real-name line is hidden when it would repeat the display name, and always for
            // XMSA accounts.
            TextView realName = (TextView) headerView.findViewById(R.id.realname);
            if (currentContact.getName().equals(currentContact.getDisplayName()) || isXmsaAccount())
                realName.setVisibility(View.GONE);
            else
            {
                realName.setText(currentContact.getName());
                realName.setVisibility(View.VISIBLE);
            }
        }
    }

    final void showEmoticonPicker()
    {
        // The emoticon dialog is created only once a contact is open; showDialog is called either
        // way.
        if (currentContact != null && emoticonDialog == null)
        {
            emoticonDialog = new EmoticonDialog(getParent(), this);
        }
        showDialog(EMOTICON_DIALOG);
    }

    public final boolean isChatVisible()
    {
        return visible;
    }

    /**
     * Returns true if the chat activity is something that the user can see and we are not waiting for anything
     */
    public final boolean isReadyToShow()
    {
        // Counts as ready before the monitor exists; after onCreate it follows whether the screen
        // is on.
        return visibilityChecker == null || visibilityChecker.isScreenOn();
    }

    /**
     * Request code shared by openPhotoPicker and onActivityResult.
     */
    private static final int PICTURE_SOURCE_CHOOSER = 0x535;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String str = TAG + "";

        // AttachmentSendTask gets the returned intent and runs on its own thread, off the UI
        // thread. A cancelled result, or any other code, does nothing.
        if (requestCode == PICTURE_SOURCE_CHOOSER && resultCode == RESULT_OK)
        {
            String str2 = TAG + "";
            new Thread(new AttachmentSendTask(this, data)).start();
        }
        else if (requestCode == PICTURE_SOURCE_CHOOSER && resultCode == RESULT_CANCELED)
        {
            String str2 = TAG + "";

        }
    }

    @Override
    public void onClick(View view)
    {
        String str = "onClick called with: " + view.getId();

        // Buttons of the options dialog act only while that dialog is showing, so a click that
        // arrives after it is dismissed is ignored.
        switch (view.getId())
        {
            case R.id.sendFileButton:
                if (contactOptionsDialog != null && contactOptionsDialog.isShowing())
                {
                    showDialog(REMOVE_CONTACT_DLG);
                }
                break;
            case R.id.voiceCallButton:
                if (contactOptionsDialog != null && contactOptionsDialog.isShowing())
                {
                    contactOptionsDialog.dismiss();
                }
                break;
            case R.id.buddyInfoBlockToggleButton:
                if (contactOptionsDialog != null && contactOptionsDialog.isShowing())
                {
                    // The toggle's new checked state decides whether the dialog's contact is
                    // blocked or unblocked.
                    if (((ToggleButton) view).isChecked())
                    {
                        controller.getContactControl().blockContact(contactOptionsDialog.getContact());
                    }
                    else
                    {
                        controller.getContactControl().unblockContact(contactOptionsDialog.getContact());
                    }
                }
                break;

            case R.id.notificationX:
                Contact otherChat = (Contact) notificationView.getTag();
                String str2 = "chatToGo: " + otherChat;
                // A tap on a notice with no stored sender does nothing.
                if (otherChat != null)
                {
                    controller.getConversationControl().openChatWindow(otherChat);
                }
                break;

            case R.id.emoticon:
                // An emoticon tap appends the emoticon's text to the field, where afterTextChanged
                // turns it into an icon, and then closes the picker.
                if (emoticonDialog != null && emoticonDialog.isShowing() && view instanceof EmoticonImageView)
                {
                    messageInput.append(((EmoticonImageView) view).getEmoticon());
                    emoticonDialog.dismiss();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Services come first because registerActivity, the ad helper and the listener
        // registrations below all need the controller.
        initServices();
        setContentView(R.layout.chat);
        rootLayout = findViewById(R.id.chat_layout_id);
        controller.registerActivity(this);
        notificationView = findViewById(R.id.notificationX);
        // Stays hidden until showMessageNotification slides it in.
        notificationView.setVisibility(View.INVISIBLE);
        notificationView.setOnClickListener(this);
        // load animations
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up_to_top);
        slideInAnimation.setAnimationListener(animationListener);
        slideOutAnimation.setAnimationListener(animationListener);
        LinearInterpolator v = new LinearInterpolator();
        slideInAnimation.setInterpolator(v);
        slideOutAnimation.setInterpolator(v);

        messageInput = (EditText) findViewById(R.id.editTextID);
        messageInput.addTextChangedListener(this);
        // Key presses, editor actions and touches on the field go to helper classes that each hold
        // this activity.
        messageInput.setKeyListener(new ChatKeyListener(this));
        messageInput.setKeepScreenOn(false);
        messageInput.setOnEditorActionListener(new SendEditorActionListener(this));

        photoButton = (ImageButton) findViewById(R.id.photoBtnID);
        photoButton.setOnClickListener(new PhotoPickerClickListener(this));
        messageInput.setRawInputType(0);
        messageInput.setOnTouchListener(new ChatTouchListener(this));

        sendButton = (Button) findViewById(R.id.sendBtnID);
        sendButton.setOnClickListener(new SendClickListener(this));
        // For example, 40 × 1.5 gives 60 pixels at density 1.5.
        iconSize = (int) (40 * getResources().getDisplayMetrics().density);

        statusText = (TextView) findViewById(R.id.status);
        statusText.setVisibility(View.GONE);
        listContainer = (RelativeLayout) findViewById(R.id.rlListLayoutMessageList);

        messageList = (ListView) listContainer.findViewById(R.id.messageList);
        messageList.setOnCreateContextMenuListener(this);
        messageList.setOnTouchListener(new HideKeyboardTouchListener(this));

        // Inflated with no parent and added as a header that cannot be selected, before any
        // adapter is set on the list.
        headerView = getLayoutInflater().inflate(R.layout.contextmenu, null, false);
        updateHeader();
        messageList.addHeaderView(headerView, null, false);
        adsController = new ChatAdsViewHelper(this, this, controller.getAdControl(), AdsProvider.AdsLocation.CHAT);
        boolean smallScreenLayout = AndroidUtils.hasScreenLayout(getApplicationContext(), Configuration.SCREENLAYOUT_SIZE_SMALL);
        boolean normalScreenLayout = AndroidUtils.hasScreenLayout(getApplicationContext(), Configuration.SCREENLAYOUT_SIZE_NORMAL);

        String str = TAG + "";
        String str2 = "isSmallScreen:: " + smallScreenLayout;

        String str3 = TAG + "";
        String str4 = "isNormalScreen:: " + normalScreenLayout;
        // The keyboard layout listener is added only when the ads have a container and the screen
        // is small or normal.
        if (adsController.getContainer() != null && (smallScreenLayout || normalScreenLayout))
        {
            layoutListener = new KeyboardLayoutListener(this);
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        statusIcon = (ImageView) listContainer.findViewById(R.id.online_icon);
        nameText = (TextView) listContainer.findViewById(R.id.uname);
        // load saved configuration
        if (savedInstanceState != null)
        {
            // Restores whichever of the two dialogs was open when the state was saved.
            int dialog = savedInstanceState.getInt(SAVED_SHOWING_DIALOG);
            if (dialog == CONTACT_OPTIONS_MENU)
            {
                contactOptionsDialog = new BuddyInfoDialog(getParent(), this);
                // The options dialog reads its own state back from the same bundle that
                // onSaveInstanceState filled.
                contactOptionsDialog.onRestoreInstanceState(savedInstanceState);
                showDialog(dialog);
            }
            else if (dialog == EMOTICON_DIALOG)
            {
                emoticonDialog  = new EmoticonDialog(getParent(), this);
                showDialog(dialog);
            }
            // No contact is set yet at this point, so afterTextChanged applies no emoticon icons
            // to the restored text.
            String input = savedInstanceState.getString(CHAT_INPUT);
            if (input != null)
            {
                messageInput.setText(input);
            }
        }
        // Every registration here has a matching removal in onDestroy.
        controller.getContactControl().addContactListener(this);
        controller.getAccountControl().addAccountListener(this);
        controller.getConversationControl().addChatListener(this);
        PhotoCache cache = controller.getDataStore();
        cache.getFullImageCache().addObserver(this);
        cache.getThumbnailCache().addObserver(this);
        cache.getPhotoCache().addObserver(this);
        // The screen state monitor is what isReadyToShow consults.
        visibilityChecker = new ScreenStateMonitor(this, new ChatScreenStateListener(this));
        controller.getAdControl().addListener(adsController);
        adsController.loadAdView();
    }

    /**
     * Context menu available via LongClick on Message List.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo)
        {
            ChatLine msg = null;
            // Position 0 is the header row, so the adapter index is the position minus one; a long
            // press on row 3 reads message 2.
            if (messageAdapter != null)
                msg = messageAdapter.getMessage(((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1);
            // An attachment gets the image menu only when its type is -1, and never the text menu;
            // any other chat line gets the message menu.
            if (msg instanceof Attachment)
            {
                if (((Attachment) msg).getType() == -1)
                    getMenuInflater().inflate(R.menu.image_cm, menu);
            }
            else if (msg instanceof ChatLine)
            {
                getMenuInflater().inflate(R.menu.msg_cm, menu);
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch(id)
        {
            case CONTACT_LIST_MENU:
                // The parent activity is used as the dialog context when there is one.
                AlertDialog.Builder builder = new AlertDialog.Builder(getParent() != null ? getParent() : this);
                builder.setTitle("Not Supported Yet");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("This feature is not supported yet.");
                builder.setNeutralButton("Dismiss", new DismissDialogListener(this));
                dialog = builder.create();
                break;
            case CONTACT_OPTIONS_MENU:
                // Returns the options dialog built by showContactMenu or by the restore path in
                // onCreate; a null field falls through to super.
                dialog = contactOptionsDialog;
                break;
            case REMOVE_CONTACT_DLG:
                // Built fresh and returned at once, so it skips the null fallback below.
                return new AlertDialog.Builder(getParent())//
                    .setTitle(R.string.lst_remove)//
                    .setMessage(R.string.lst_remove_confirm)//
                    .setIcon(android.R.drawable.ic_dialog_alert)//
                    .setPositiveButton(android.R.string.yes, new ConfirmRemoveListener(this))//
                    .setNegativeButton(android.R.string.no, new DismissClickListener(this))//
                    .create();
            case EMOTICON_DIALOG:
                dialog = emoticonDialog;
                break;
            default:
                break;
        }
        if (dialog == null)
        {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy()
    {
        controller.getAdControl().removeListener(adsController);
        if (rootLayout != null && layoutListener != null)
        {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        // The finally block unregisters the activity and the screen monitor even if removing one
        // of the listeners throws.
        if (controller != null)
        {
            try
            {
                controller.getAccountControl().removeAccountListener(this);
                controller.getContactControl().removeContactListener(this);
                controller.getConversationControl().removeChatListener(this);
                PhotoCache cache = controller.getDataStore();
                cache.getFullImageCache().removeObserver(this);
                cache.getThumbnailCache().removeObserver(this);
                cache.getPhotoCache().removeObserver(this);
            }
            finally
            {
                controller.unregisterActivity(this);
                visibilityChecker.unregister();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        ChatController chatControl = controller.getConversationControl();
        // Back does not finish the activity. It asks the conversation controller to open no chat
        // window and consumes the key, while every other key first moves focus to the input.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            chatControl.openChatWindow(null);
            return true;
        }

        messageInput.requestFocus();
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onSearchRequested()
    {
        // Returning false keeps search from opening on this screen.
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Stops status updates to this activity; hideChat then marks the chat invisible and stops
        // the adapter's tasks.
        controller.getDataStore().getStatusTracker().clearListener();
        hideChat();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Before each show, the emoticon dialog gets the current account type.
        if (id == EMOTICON_DIALOG && currentContact != null)
        {
            emoticonDialog.setImType(currentContact.getAccount().getType());
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Text handed over by the controller, if any, replaces the contents of the field.
        String notice = controller.consumePendingNotice();
        if (notice != null)
        {
            messageInput.setText(notice);
        }
        // Paired with the clearListener call in onPause.
        controller.getDataStore().getStatusTracker().setListener(this);
        refreshCurrentChat();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only one dialog id is stored; when both dialogs are showing, the emoticon id is written
        // last and wins.
        outState.putString(CHAT_INPUT, messageInput.getText().toString());
        if (contactOptionsDialog != null && contactOptionsDialog.isShowing())
        {
            outState.putAll(contactOptionsDialog.onSaveInstanceState());
            outState.putInt(SAVED_SHOWING_DIALOG, CONTACT_OPTIONS_MENU);
        }
        if (emoticonDialog != null && emoticonDialog.isShowing())
        {
            outState.putInt(SAVED_SHOWING_DIALOG, EMOTICON_DIALOG);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The analytics session opened here is closed in onStop.
        analyticsLogger.startSession(this);
        analyticsLogger.logEvent(FlurryLogger.EventType.ACT_CURRENT_CHAT);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryLogger.endSession(this);
    }

    public final void refreshCurrentChat()
    {
        String str = TAG + "";

        ChatController chatControl = controller.getConversationControl();
        Contact chattingContact = chatControl.getCurrentChatContact();
        // A null current contact clears the screen. An unchanged contact keeps the adapter and is
        // only passed back to the controller through setCurrentChat.
        if (chattingContact != null)
        {
            if (!chattingContact.equals(currentContact))
            {
                currentContact = chattingContact;
                String str2 = TAG + "";
                // Switching contacts drops any pending notice with its tag, animation and timer,
                // so a stale notice cannot open the previous sender.
                notificationView.setTag(null);
                notificationView.setVisibility(View.INVISIBLE);
                notificationView.clearAnimation();
                cancelTimer();
                if (currentContact != null)
                {
                    String str3 = "Creating an adapter for contact: " + currentContact;
                    messageAdapter = new ChatAdapter(this, currentContact, controller);
                    messageList.setAdapter(messageAdapter);
                    updateContactInfo(currentContact);
                    updateHeader();
                    messageList.setSelection(messageAdapter.getCount() - 1);
                }
                // The list count includes the header row, so with 10 messages this selects row 10,
                // the last message.
                messageList.setSelection(messageList.getCount() - 1);
                updateStatusText();
            }
            // setCurrentChat runs for both changed and unchanged contacts.
            chatControl.setCurrentChat(currentContact);
        }
        else
        {
           clearCurrentChat();
            String str4 = TAG + "";
        }
        // Runs on every refresh, including after the chat has been cleared.
        controller.getConversationControl().refreshActiveChat();
        if (currentContact != null)
        {
            boolean selected = isXmsaAccount();
            // The photo button is hidden for XMSA accounts.
            photoButton.setVisibility(selected ? View.GONE : View.VISIBLE);
        }
        visible = true;
    }

    protected final void clearCurrentChat()
    {
        currentContact = null;
        messageAdapter = null;
        // Removing the adapter from the list as well as dropping the field keeps the list from
        // showing the previous contact's lines.
        messageList.setAdapter(null);
    }

    public final ChatAdapter getMessageAdapter()
    {
        return messageAdapter;
    }

    /**
     * Run when user has left the chat view.
     */
    public final void hideChat()
    {
        visible = false;
        messageInput.clearFocus();
        // Reads the field once into a local for the null test.
        ChatAdapter adapter = messageAdapter;
        if (adapter != null)
        {
            messageAdapter.stopTasks();
        }
    }

    final public ListView getMessageList()
    {
        return messageList;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
       // Runs after every edit, including text set by code, and replaces emoticon text with icons
       // chosen by the account type; it does nothing while no chat is open.
       if (currentContact != null)
       {
           EmoticonManager.forType(currentContact.getAccount().getType()).applyIcons(s);
       }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onCancel(String fileName)
    {
        // Each transfer callback only records activity on the adapter's data transfer task and is
        // ignored while no adapter exists.
        if (messageAdapter != null)
        {
            messageAdapter.getDataTransferTask().recordActivity();
        }

    }

    @Override
    public final void onProgress(String fileName, int percent)
    {
        if (messageAdapter != null)
        {
            messageAdapter.getDataTransferTask().recordActivity();
        }

    }

    @Override
    public final void onError(String fileName, Exception e)
    {
        if (messageAdapter != null)
        {
            messageAdapter.getDataTransferTask().recordActivity();
            // A transfer that failed by being cancelled (CancelledException) shows no toast; any
            // other error shows one.
            if (!(e instanceof CancelledException))
            {
                AndroidUtils.showToast(this, R.string.dat_error_occurred);
            }
        }

    }

    @Override
    public final void onComplete(String fileName)
    {
        if (messageAdapter != null)
        {
            messageAdapter.getDataTransferTask().recordActivity();
        }

    }

    @Override
    public final void onPut(String key)
    {
        // A cache insert passes its key to the adapter's onContactChanged.
        if (messageAdapter != null)
       {
           messageAdapter.onContactChanged(key);
       }

    }

    @Override
    public final void onRemove(String key)
    {
        // A cache removal only records activity on the adapter's message update task.
        if (messageAdapter != null)
        {
           messageAdapter.getMsgUpdateTask().recordActivity();
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

}
