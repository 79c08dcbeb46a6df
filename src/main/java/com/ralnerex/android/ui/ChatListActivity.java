/*
 * Shows the chat sessions in a list whose adapter listens to the chat, contact and account
 * controllers. onCreate builds the list, attaches the empty view and registers the adapter;
 * onDestroy removes the adapter from the same three controllers and unregisters the activity. A
 * row click opens that session's chat window through the chat controller. Its dialogs are built on
 * the hosting parent when there is one. An analytics session opens in onStart and closes in
 * onStop.
 */
package com.ralnerex.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.adapters.ChatListAdapter;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.android.control.ChatController;
import com.ralnerex.sdk.domain.chat.ChatSession;

public final class ChatListActivity extends FragmentActivity implements AdapterView.OnItemClickListener
{
    /**
     * Dialog ids start at 10, giving 10 for not-supported and 11 for the clear-list prompt. The
     * hosting group calls showDialog with these.
     */
    private static final int DLGID_BASE = 10;
    public static final int DLGID_NOT_SUPPORTED_YET = DLGID_BASE;
    public static final int DLGID_REQUEST_CLEAR_CHATLIST = DLGID_BASE + 1;
    private ListView listView = null;
    private View emptyView = null;

    public final ListView getListView()
    {
        return listView;
    }

    public final ChatListAdapter getListAdapter()
    {
        // Returns null before the list is built, otherwise the adapter set in onCreate; the cast
        // assumes no other adapter type is installed.
        return listView == null ? null : (ChatListAdapter)listView.getAdapter();
    }

    @Override
    public final void onContentChanged()
    {
        // This also runs during setContentView in onCreate, before emptyView and listView are
        // assigned. The null check on emptyView keeps that first call from touching the unset
        // list.
        super.onContentChanged();

        if(emptyView != null)
            listView.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setup controller
        AppControl.create(getApplicationContext()).registerActivity(this);

        // build list
        setContentView(R.layout.chatlist);

        emptyView = findViewById(android.R.id.empty);
        listView = (ListView)findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        if (emptyView != null)
            listView.setEmptyView(emptyView);

        // setup adapter
        ChatController chatControl = AppControl.getInstance().getConversationControl();
        ChatListAdapter listAdapter = new ChatListAdapter(this);
        // The same adapter instance is added to three controllers. onDestroy must remove it from
        // all three, or the controllers keep referring to it.
        chatControl.addChatListener(listAdapter);
        AppControl.getInstance().getContactControl().addContactListener(listAdapter);
        AppControl.getInstance().getAccountControl().addAccountListener(listAdapter);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected final Dialog onCreateDialog(int id)
    {
        ChatController chatControl = AppControl.getInstance().getConversationControl();
        Dialog dialog = null;

        switch(id)
        {
            case DLGID_NOT_SUPPORTED_YET:
            {
                // The builder takes the hosting parent as its context when there is one, and this
                // activity otherwise.
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getParent() != null ? getParent() : this);
                alertdialogbuilder.setTitle("Not Supported Yet");
                alertdialogbuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertdialogbuilder.setMessage("This feature is not supported yet.");
                alertdialogbuilder.setNeutralButton("Dismiss", new DismissDialogListener2(this));
                dialog = alertdialogbuilder.create();
                break;
            }
            case DLGID_REQUEST_CLEAR_CHATLIST:
            {
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getParent() != null ? getParent() : this);
                alertdialogbuilder.setTitle(R.string.dlg_cleariminput_title);
                alertdialogbuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertdialogbuilder.setMessage(R.string.dlg_cleariminput_text);
                alertdialogbuilder.setNegativeButton(android.R.string.no, new CancelDialogListener(this));
                alertdialogbuilder.setPositiveButton(android.R.string.yes, new ConfirmDialogListener(this, chatControl));
                dialog = alertdialogbuilder.create();
                break;
            }
            default:
            {
                break;
            }
        }
        // Ids without a dialog of their own fall back to the base implementation.
        return dialog == null ? super.onCreateDialog(id) : dialog;
    }

    @Override
    protected final void onDestroy()
    {
        super.onDestroy();

        // destroy controller
        AppControl control = null;
        try
        {
            // getInstance may throw IllegalStateException. In that case there is no controller to
            // clean up, and the rest of the teardown is skipped.
            control = AppControl.getInstance();
        }
        catch (IllegalStateException illegalstateexception)
        {
        }

        if(control != null)
            try
            {
                ChatController chatControl = control.getConversationControl();
                ChatListAdapter listAdapter = getListAdapter();
                if(listAdapter != null)
                {
                    chatControl.removeChatListener(listAdapter);
                    control.getContactControl().removeContactListener(listAdapter);
                    control.getAccountControl().removeAccountListener(listAdapter);
                }
            }
            finally
            {
                // Unregistering sits in finally so it runs even if removing a listener throws.
                control.unregisterActivity(this);
            }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Rows that are not ChatSession instances are ignored.
        Object selectedItem = listView.getItemAtPosition(position);
        if(selectedItem instanceof ChatSession)
            AppControl.getInstance().getConversationControl().openChatWindow(((ChatSession)selectedItem).getContact());
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back starts MainActivity on tab 0 instead of finishing this activity.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("com.ralnerex.android.ui.MainActivity.TAB_ID", 0);
            startActivity(intent);
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final boolean onSearchRequested()
    {
        // disabled
        return false;
    }

    @Override
    protected final void onStart()
    {
        super.onStart();
        FlurryLogger.getInstance().startSession(this);
        FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.ACT_CHATS);
    }

    @Override
    protected final void onStop()
    {
        super.onStop();
        FlurryLogger.getInstance();
        FlurryLogger.endSession(this);
    }
}
