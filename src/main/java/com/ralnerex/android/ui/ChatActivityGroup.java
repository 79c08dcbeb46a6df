/*
 * Hosts either a chat list or a single chat window as an embedded child activity, chosen by
 * whether the chat controller reports a current chat contact. switchChildActivity destroys the
 * other child, starts the chosen one through the LocalActivityManager, moves its content view into
 * this group's window and records the result in mode. Chat events from the controller are posted
 * to the UI thread. Menu, context-menu, key and activity-result callbacks are routed to whichever
 * child mode names. onCreate registers the group with the app controller and as a chat listener,
 * and onDestroy undoes both and removes the child.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnerex.android.R;
import com.ralnerex.android.adapters.ChatAdapter;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.android.control.ChatController;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatListener;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.chat.ChatSession;
import com.ralnerex.sdk.domain.contact.Contact;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class ChatActivityGroup extends ActivityGroup implements ChatListener
{
    /**
     * Ids under which the two children are registered in the local activity manager; the same id
     * is used to start, look up and remove each child.
     */
    private static final String CHAT_ACTIVITY = "CHAT_ACTIVITY";
    private static final String CHATLIST_ACTIVITY = "CHATLIST_ACTIVITY";
    /**
     * Values for mode. Mode stays 0 until switchChildActivity first runs, and while it is 0
     * onMenuItemSelected returns false and onPrepareOptionsMenu leaves every item hidden.
     */
    private static final int MODE_CHAT_LIST = 1;
    private static final int MODE_CHAT_WINDOW = 2;
    private AppControl controller = null;
    /**
     * Window and content view of the child started last. A non-null childWindow tells onDestroy
     * that there is a child to remove.
     */
    private Window childWindow = null;
    private View childView = null;
    private int mode;
    /**
     * Chat session under the last long-pressed list row. It is set in onCreateContextMenu and
     * cleared once a list context action uses it.
     */
    private ChatSession contextItem = null;

    public ChatActivityGroup()
    {
        super();
    }

    /**
     * Shows the chat window when the controller has a current chat contact, otherwise the chat
     * list. The child not chosen is destroyed first, so only one of the two ids stays registered
     * with the manager.
     */
    final void switchChildActivity()
    {
        if(controller.getConversationControl().getCurrentChatContact() != null)
        {
            // remove chatlist activity
            ChatListActivity chatlistactivity = (ChatListActivity) getLocalActivityManager().getActivity(CHATLIST_ACTIVITY);
            if(chatlistactivity != null)
            {
                chatlistactivity.getListView().clearFocus();
                removeLocalActivity(CHATLIST_ACTIVITY);
            }

            // open child window
            childWindow = getLocalActivityManager().startActivity(CHAT_ACTIVITY,
                    new Intent(this, ChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

            // set chat window to wrapper
            ViewGroup temp = (ViewGroup) childWindow.getDecorView();
            // The chat screen layout is taken out of the child's decor view so it can be shown
            // directly as this group's content.
            childView = temp.findViewById(R.id.chat_screen);
            clearViewGroup(temp);
            if(childView != null)
            {
                // A view can have only one parent, and setContentView throws IllegalStateException
                // for a view that is still attached. Any parent left after clearViewGroup
                // therefore gives the view up first.
                if(childView.getParent() != null)
                    ((ViewGroup) childView.getParent()).removeView(childView);
                setContentView(childView);
            }

            // The chat child is refreshed only after its view has been moved into this group's
            // window.
            ChatActivity chatactivity = (ChatActivity)getLocalActivityManager().getActivity(CHAT_ACTIVITY);
            if(chatactivity != null)
                chatactivity.refreshCurrentChat();
            mode = MODE_CHAT_WINDOW;
        }
        else
        {
            // remove activities
            ChatActivity activity = (ChatActivity)getLocalActivityManager().getActivity(CHAT_ACTIVITY);
            if(activity != null)
            {
                activity.hideChat();
                activity.messageInput.clearFocus();
                removeLocalActivity(CHAT_ACTIVITY);
            }

            // create chatlist activity, newly instanced
            childWindow = getLocalActivityManager().startActivity(CHATLIST_ACTIVITY,
                    new Intent(this, ChatListActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            // The list is fetched from the manager after startActivity. Registering it sends long
            // presses on its rows to this group's onCreateContextMenu.
            ListView listView = ((ChatListActivity)getLocalActivityManager().getActivity(CHATLIST_ACTIVITY)).getListView();
            registerForContextMenu(listView);

            // set window as activity content
            ViewGroup temp = (ViewGroup) childWindow.getDecorView();
            childView = temp.findViewById(R.id.widgetLayout);
            clearViewGroup(temp);
            if(childView != null)
            {
                if(childView.getParent() != null)
                    ((ViewGroup) childView.getParent()).removeView(childView);
                setContentView(childView);
                // The soft keyboard is hidden using the token of the window the list view now
                // belongs to, after the view has been placed in this group.
                IBinder binder = childView.getWindowToken();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mode = MODE_CHAT_LIST;
        }
    }

    /**
     * Empties the first child of the given group and then the group itself, and does nothing for a
     * group with no children. Views nested deeper than that first child keep their parents, which
     * is why callers still check getParent.
     */
    private static void clearViewGroup(ViewGroup viewgroup)
    {
        if(viewgroup.getChildCount() > 0)
        {
            View view = viewgroup.getChildAt(0);
            if(view != null && (view instanceof ViewGroup))
                ((ViewGroup) view).removeAllViews();
            viewgroup.removeAllViews();
        }
    }

    /**
     * Destroys and finishes the child with the given id. It then uses reflection to delete the
     * manager's own entries for that id, in its private map and its private list.
     */
    private void removeLocalActivity(String id)
    {
        LocalActivityManager localactivitymanager = getLocalActivityManager();
        localactivitymanager.destroyActivity(id, true);
        // the manager keeps its own references to the activity, drop them via reflection
        try {
             // If a field does not exist, getDeclaredField throws. The catch below logs the
             // exception, and the manager's entries stay in place.
             Field field = LocalActivityManager.class.getDeclaredField("mActivities");
             if (field != null) {
                 field.setAccessible(true);
                 Map map = (Map) field.get(localactivitymanager);
                 if (map != null)
                     map.remove(id);
                 field = LocalActivityManager.class.getDeclaredField("mActivityArray");
                 if (field != null) {
                     field.setAccessible(true);
                     ArrayList list = (ArrayList) field.get(localactivitymanager);
                     if (list != null) {
                         // Each list entry is matched through its private id field. The method
                         // returns right after removing a match, so the loop never continues over
                         // a list it has just changed: removing the second of three entries ends
                         // the loop there.
                         for (Object obj : list) {
                             field = obj.getClass().getDeclaredField("id");
                             if (field != null) {
                                 field.setAccessible(true);
                                 if (id.equals((String) field.get(obj))) {
                                     list.remove(obj);
                                     return;
                                 }
                             }
                         }
                         return;
                     }
                 }
             }
        }
        catch(Exception e) {
            // Any reflection failure is only printed; the child has already been destroyed by this
            // point.
            e.printStackTrace();
        }
    }

    /**
     * View work is posted with runOnUiThread so it runs on the main thread, whichever thread
     * delivers the event.
     */
    @Override
    public final void onChatEvent(ChatEvent e)
    {
        if(e.getType() == ChatEvent.Type.CURRENTCHAT_CHANGED)
        {
            // A null current contact after a change means the chat was left. The counter is raised
            // and, if the prompt allows it, the offers screen opens with request code 1.
            if(controller.getConversationControl().getCurrentChatContact() == null)
            {
                controller.getUiControl().incrementChatLeftCounter();
                // show user offers
                if(controller.getNotificationControl().getAppCirclePrompt().shouldShow())
                {
                    Intent intent1 = new Intent(this, OffersActivity.class)
                            .putExtra("offers.initiator", "chatleft-10");
                    startActivityForResult(intent1, 1);
                }
            }
            // The switch task is posted for every current-chat change, whether a chat was left or
            // entered.
            runOnUiThread(new CurrentChatChangedTask(this));
        } else
        if(e.getType() == ChatEvent.Type.CHATLIST_UPDATED)
            runOnUiThread(new ChatListUpdatedTask(this));
        else
        if(e.getType() == ChatEvent.Type.MESSAGE_ARRIVED || e.getType() == ChatEvent.Type.BUZZ_ARRIVED)
        {
            Contact currentChat = controller.getConversationControl().getCurrentChatContact();
            // Only events carrying a ChatSession are handled, and sessions with a null contact are
            // skipped. A message from B while A's chat is open posts a task; a message for the
            // open chat posts nothing.
            if((e.getExtra() instanceof ChatSession))
            {
                Contact contact = ((ChatSession) e.getExtra()).getContact();
                if(contact != null && !contact.equals(currentChat))
                    runOnUiThread(new MessageArrivedTask(this, contact, e));
            }
        }
    }

    /**
     * Every result, including the offers screen's, is forwarded only when the current child is a
     * ChatActivity; in list mode results are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Activity activity = getLocalActivityManager().getCurrentActivity();
        if(activity instanceof ChatActivity)
            ((ChatActivity)activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // create controller
        if(controller == null)
            controller = AppControl.create(getApplicationContext());
        // The group stays registered with the app controller and as a chat listener until
        // onDestroy removes both.
        controller.registerActivity(this);

        // setup chat controller
        ChatController chatcontroller = controller.getConversationControl();
        chatcontroller.addChatListener(this);

        switchChildActivity();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu info is cast without a type check, and rows are looked up in the list child's
        // adapter. Items are added only when the row holds a ChatSession; any other row clears
        // contextItem and leaves the menu as the base class built it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info != null && ((ChatListActivity) getLocalActivityManager().getActivity(CHATLIST_ACTIVITY)).getListAdapter().getItem(info.position) instanceof ChatSession) {
            contextItem = (ChatSession) ((ChatListActivity) getLocalActivityManager().getActivity(CHATLIST_ACTIVITY)).getListAdapter().getItem(info.position);
            if (contextItem != null) {
                menu.add(0, R.id.ctx_chatlist_open, 0, R.string.window_open_chat);
                menu.add(0, R.id.mnu_chat_clear, 1, R.string.menu_clear);
            }
        }
        else
            contextItem = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // The inflated resource must contain every id that onPrepareOptionsMenu looks up, since
        // findItem results there are used without a null check.
        getMenuInflater().inflate(R.menu.chatlist, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // The try/finally makes sure the group is unregistered and the controller dropped even if
        // removing the listener throws.
        super.onDestroy();

        // destroy controller
        if(controller != null)
            try
            {
                controller.getConversationControl().removeChatListener(this);
            }
            finally
            {
                controller.unregisterActivity(this);
                controller = null;
            }

        // remove local activity
        if (childWindow != null)
            removeLocalActivity( ((mode == MODE_CHAT_WINDOW) ? CHAT_ACTIVITY : CHATLIST_ACTIVITY) );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed in both modes. In the chat window it asks the controller to open no
        // chat instead of finishing the group; in the list it starts MainActivity with tab id 0.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(mode == MODE_CHAT_WINDOW)
                controller.getConversationControl().openChatWindow(null);
            else
            {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("com.ralnerex.android.ui.MainActivity.TAB_ID", 0);
                startActivity(intent);
            }
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles both options-menu and context-menu items, dispatching first on mode and then on item
     * id. A recognised item returns true; an unknown one shows a dialog in the current child and
     * returns false.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        switch(mode)
        {
            case MODE_CHAT_LIST:
            {
                ChatController chatcontroller = controller.getConversationControl();
                ChatListActivity chatlistactivity = (ChatListActivity)getLocalActivityManager().getActivity(CHATLIST_ACTIVITY);
                switch (item.getItemId())
                {
                    case R.id.mnu_chatlist_startnewchat:
                    {
                        chatlistactivity.showDialog(ChatListActivity.DLGID_REQUEST_CLEAR_CHATLIST);
                        break;
                    }
                    case R.id.ctx_chatlist_open:
                    {
                        // In touch mode the list usually has no selected item, so the session
                        // saved by the long press is used instead. It is cleared either way, so a
                        // later action cannot reuse a stale row.
                        ChatSession session = (ChatSession)chatlistactivity.getListView().getSelectedItem();
                        if(session == null)
                            session = contextItem;
                        contextItem = null;
                        if(session != null)
                            chatcontroller.openChatWindow(session.getContact());
                        break;
                    }
                    case R.id.mnu_chat_clear:
                    {
                        ChatSession session = (ChatSession)chatlistactivity.getListView().getSelectedItem();
                        if(session == null)
                            session = contextItem;
                        contextItem = null;
                        if(session != null)
                            chatcontroller.clearChat(session.getContact());
                        break;
                    }
                    default:
                    {
                        chatlistactivity.showDialog(ChatListActivity.DLGID_NOT_SUPPORTED_YET);
                        return false;
                    }
                }
                return true;
            }
            case MODE_CHAT_WINDOW:
            {
                ChatController chatcontroller = controller.getConversationControl();
                ChatActivity chatactivity = (ChatActivity)getLocalActivityManager().getActivity(CHAT_ACTIVITY);
                // Options-menu items carry no menu info, so info is null for them. It is only
                // dereferenced in the message context-menu cases.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
                Contact contact = chatactivity.getContact();
                ChatAdapter messageAdapter = chatactivity.getMessageAdapter();

                switch (item.getItemId())
                {
                    case R.id.mnu_sendOfflineMsg:
                    {
                        if(contact != null)
                        {
                            chatcontroller.openChat(contact);
                        }
                        break;
                    }
                    case R.id.mnu_viewPic:
                    {
                        if(contact != null)
                        {
                            chatactivity.showContactMenu(contact);
                        }
                        break;
                    }
                    case R.id.mnu_showEmoticonPicker:
                    {
                        chatactivity.showEmoticonPicker();
                        break;
                    }
                    case R.id.mnu_chat_clear:
                    {
                        if(contact != null)
                        {
                            chatcontroller.clearChat(contact);
                        }
                        break;
                    }
                    case R.id.ctx_message_resendFile:
                    {
                        ChatLine chatline  = null;
                        if (messageAdapter != null)
                            chatline = messageAdapter.getMessage(info.position - 1);
                        // Only attachments are resent as files, and the adapter refresh is
                        // requested before the send.
                        if (chatline != null && (chatline instanceof Attachment)) {
                            messageAdapter.requestRefresh();
                            controller.getConversationControl().sendFileTo(contact, (Attachment)chatline);
                        }
                        return true;
                    }
                    case R.id.ctx_message_resendMsg:
                    {
                        ChatLine chatline  = null;
                        if (messageAdapter != null)
                            chatline = messageAdapter.getMessage(info.position - 1);
                        if (chatline != null && (chatline instanceof ChatLine)) {
                            messageAdapter.requestRefresh();
                            controller.getConversationControl().sendMessageTo(contact, chatline);
                        }
                        return true;
                    }
                    case R.id.ctx_message_copy:
                    {
                        ChatLine chatline  = null;
                        if (messageAdapter != null)
                            chatline = messageAdapter.getMessage(info.position - 1);
                        // A null line does nothing here, but the item still counts as handled.
                        if (chatline instanceof ChatLine)
                            controller.getClipboard().setText(chatline.getText());
                        return true;
                    }
                    case R.id.ctx_message_share:
                    {
                        ChatLine chatline  = null;
                        if (messageAdapter != null)
                            chatline = messageAdapter.getMessage(info.position - 1);
                        if (chatline instanceof ChatLine)
                        {
                            // The line's text is offered as plain text through the system chooser,
                            // with a subject taken from resources.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, chatline.getText());
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
                        }
                        return true;
                    }
                    default:
                    {
                        chatactivity.showDialog(20);
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // All five items are hidden first and then shown again by mode, so nothing stays visible
        // from the other mode.
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.mnu_showEmoticonPicker).setVisible(false);
        menu.findItem(R.id.mnu_sendOfflineMsg).setVisible(false);
        menu.findItem(R.id.mnu_viewPic).setVisible(false);
        menu.findItem(R.id.mnu_chatlist_startnewchat).setVisible(false);
        menu.findItem(R.id.mnu_chat_clear).setVisible(false);

        switch(mode)
        {
            case MODE_CHAT_LIST:
            {
                ChatListActivity clact = (ChatListActivity)getLocalActivityManager().getActivity(CHATLIST_ACTIVITY);
                // With rows present, a selected row (any position other than -1,
                // ListView.INVALID_POSITION) shows clear, and no selection shows start-new-chat.
                // An empty list shows neither.
                if (clact.getListView().getCount() > 0) {
                    int position = clact.getListView().getSelectedItemPosition();
                    if(position != -1)
                        menu.findItem(R.id.mnu_chat_clear).setVisible(true);
                    else
                        menu.findItem(R.id.mnu_chatlist_startnewchat).setVisible(true);
                }
                break;
            }
            case MODE_CHAT_WINDOW:
            {
                Contact contact = ((ChatActivity) getLocalActivityManager().getActivity(CHAT_ACTIVITY)).getContact();
                if (contact != null)
                {
                    // The picture, emoticon and offline-message items are considered only for
                    // accounts of priority 2. Picture and emoticons also need a non-OFFLINE
                    // contact, pictures also need buddy-icon support, and offline messages are not
                    // offered for XMSA accounts.
                    if (contact.getAccount().getPriority() == 2)
                    {
                        if (contact.getStatus() != OnlineStatus.OFFLINE)
                        {
                            if (contact.getAccount().supportsBuddyIcons())
                                menu.findItem(R.id.mnu_viewPic).setVisible(true);
                            menu.findItem(R.id.mnu_showEmoticonPicker).setVisible(true);
                        }
                        if (contact.getAccount().getType() != IMAccount.IMType.XMSA)
                            menu.findItem(R.id.mnu_sendOfflineMsg).setVisible(true);
                    }
                    // Clear is shown for any non-null contact, whatever its account.
                    menu.findItem(R.id.mnu_chat_clear).setVisible(true);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onSearchRequested()
    {
        // disabled
        return false;
    }
}
