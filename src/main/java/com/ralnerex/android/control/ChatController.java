/*
 * Keeps the contact whose chat is open and relays outgoing text, buzzes and attachments to
 * background tasks. It also turns account, contact and media-upload events into store changes and
 * chat events. Each outgoing item is first shown to listeners as a local line dated one
 * millisecond after the last activity time. It is then handed to SendMessageTask, SendBuzzTask,
 * SendFileTask or SendMediaTask on an executor, and those tasks write the final status back
 * through store and dispatchChatEvent. Attachments wait in pendingMessages, keyed by media URL,
 * until onMediaEvent reports the upload result. currentContact, pendingMessages and the typing
 * fields are changed only while holding the controller's lock.
 */
package com.ralnerex.android.control;

import android.database.Cursor;

import com.ralnerex.android.R;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.persist.ChatStore;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatListener;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.chat.ChatLineFactory;
import com.ralnerex.sdk.domain.chat.ChatSession;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.util.InputSource;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * ListenerRegistry supplies the listener list that addChatListener and removeChatListener change
 * and that ChatListenerNotifyTask receives with each event.
 */
public final class ChatController extends ListenerRegistry<ChatListener> implements MediaEventListener, com.ralnerex.sdk.android.control.ChatController, AccountListener, ContactListener {
    /**
     * Registering here routes contact removals to onContactEvent and account changes to
     * onAccountEvent from the moment the controller exists.
     */
    ChatController(com.ralnerex.sdk.android.control.ContactController controller, AccountController accountController) {
        controller.addContactListener(this);
        accountController.addAccountListener(this);
    }

    /**
     * Contact whose chat window is open, or null when none is. openChatWindow sets it, and the
     * status and batch-read tasks read it when they build requests and write statuses.
     */
    Contact currentContact;
    final AppControl app = AppControl.getInstance2();
    /**
     * Attachments whose upload is in progress, keyed by the URL passed to uploadFile. onMediaEvent
     * removes the entry for the event's URL, so an event for a URL not listed here does nothing.
     */
    final Map<String, Attachment> pendingMessages = new Hashtable<String, Attachment>();
    final ChatStore store = new ChatStore(app);

    DebounceThread typingDebounce;
    /**
     * typingFuture and typingExecutor are set and cleared together under the controller lock in
     * setTyping.
     */
    private ScheduledFuture<?> typingFuture;
    private ScheduledExecutorService typingExecutor;

    @Override
    public final void onMediaEvent(final MediaControl.MediaEvent event) {
        Attachment removed = null;
        // The entry is removed under the lock, so only one event can claim a given upload.
        synchronized (this) {
            removed = pendingMessages.remove(event.getUrl());
        }
        if (removed != null) {
            final ChatSession session = store.getChat(removed.getReplyId());
            if (session != null) {
                // type starts as the line's current type. For an event that is neither upload
                // success nor failure it stays unchanged, so no status is written and only
                // CHATLINE_UPDATED goes out.
                int type = removed.getType();

                try {
                    if (event.getType() == MediaControl.MediaEvent.Type.UPLOAD_SUCCESSFUL) {
                        type = 2;
                        // Only a String payload is taken as the final URL. The line, the chat
                        // store and the data store's media id are then all moved from the event's
                        // URL to it.
                        String url = (String) (event.getPayload() instanceof String ? event.getPayload() : null);
                        if (url != null) {
                            String oldUrl = event.getUrl();
                            removed.setUrl(url);
                            store.setMediaUrl(session, removed.getMessageId(), url);
                            app.getDataStore().updateMediaId(oldUrl, url);
                        }
                    } else if (event.getType() == MediaControl.MediaEvent.Type.UPLOAD_FAILED) {
                        type = -1;
                    }
                } finally {
                    if (type != removed.getType()) {
                        removed.withType(type);
                        Contact contact = null;
                        // When the line has no reply id, the contact passed to
                        // updateChatlineStatus stays null.
                        if (removed.getReplyId() != null) {
                            contact = session.getContact();
                        }
                        store.updateChatlineStatus(contact, removed.getMessageId(), type);
                    }
                    // Listeners are told in finally, so they hear of the line even if moving the
                    // URL throws.
                    dispatchChatEvent(new ChatEvent(ChatEvent.Type.CHATLINE_UPDATED, null, removed), false);
                }
            }
        }
    }

    @Override
    public final void onAccountEvent(final AccountEvent event) {
        // Removing an IM account deletes its chats from the store and refreshes the chat list.
        if (event.getType().equals(AccountEvent.Type.IM_ACCOUNT_REMOVE_OK)) {
            if (event.getAccount() instanceof IMAccount) {
                IMAccount removedAccount = (IMAccount) event.getAccount();
                store.deleteChatsForAccount(removedAccount);
                dispatchChatEvent(new ChatEvent(ChatEvent.Type.CHATLIST_UPDATED), false);
            }
        } else if (event.getType().equals(AccountEvent.Type.EA_ACCOUNT_CHANGED)) {
            boolean chatWindowSwitched = false;

            EAccount oldAccount = (EAccount) event.getExtra();
            EAccount eventAccount = (EAccount) event.getAccount();
            // The open chat is closed and the list refreshed only when the new EA account is
            // non-null and differs from the old one taken from the event's extra.
            if (eventAccount != null && !eventAccount.equals(oldAccount)) {
                openChatWindow(null);
                chatWindowSwitched = true;
            }

            if (chatWindowSwitched) {
                dispatchChatEvent(new ChatEvent(ChatEvent.Type.CHATLIST_UPDATED), false);
            }
        }

        // This runs for every account event type. If the open chat's contact belongs to the
        // event's account, that contact is announced again as CONTACT_UPDATED.
        Contact currentContact = getCurrentChatContact();
        if (currentContact != null && currentContact.getAccount().equals(event.getAccount())) {
            app.getContactControl().fireContactEvent(new ContactEvent(ContactEvent.Type.CONTACT_UPDATED, currentContact));
        }
    }

    @Override
    public final void fireChatEvent(ChatEvent event) {
        dispatchChatEvent(event, false);
    }

    /**
     * When sync is true, listeners run on the caller's thread and have seen the event before this
     * returns. Otherwise the event is queued on the push executor.
     */
    void dispatchChatEvent(ChatEvent event, boolean sync) {
        Runnable runnable = new ChatListenerNotifyTask(this, event);
        if (sync) {
            runnable.run();
            return;
        }
        try {
            AppControl.getInstance2().getPushExecutor().execute(runnable);
        } catch (IllegalStateException | RejectedExecutionException ex) {
            // executor already shut down; the event is dropped
        }
    }

    private synchronized void sendMessageTo(ChatSession session, ChatLine chatline) {
        boolean active = false;

        Contact currentContact = getCurrentChatContact();
        if (currentContact != null && currentContact.equals(session.getContact())) {
            active = true;
        }

        // Only lines without a message id are stored here. If their chat is open and the app is
        // active, the session's read timestamp moves one millisecond past the line's date, or past
        // the current time if the line has no date. Example: a line dated 1000 with session
        // timestamp 900 sets the timestamp to 1001.
        if (chatline.getMessageId() == null) {
            store.findOrCreateChat(session.getContact(), chatline);
            if (active && AppControl.getInstance2().isAppActive()) {
                long timeStamp = System.currentTimeMillis();
                if (chatline.getDate() != null) {
                    timeStamp = chatline.getDate().getTime();
                }
                if (timeStamp > session.getTimestamp()) {
                    timeStamp++;
                    session.setTimestamp(timeStamp);
                    store.setLastReadMsg(session.getContact(), timeStamp);
                }
            }
        }

        // A line dated after the read timestamp counts as unread, and it raises the session's
        // count only when its chat is not the open one or the app is inactive. The line must carry
        // a date here.
        boolean isNotRead = chatline.getDate().getTime() > session.getTimestamp();
        if (isNotRead) {
            if (!active || !AppControl.getInstance2().isAppActive()) {
                session.increment();
            }
        } else {
            String message = "CHAT:: chatline: " + chatline + " set as already READ";
        }

        ChatEvent event;
        // Buzz lines are reported as BUZZ_ARRIVED and the others as MESSAGE_ARRIVED.
        if (chatline.isBuzz()) {
            event = new ChatEvent(ChatEvent.Type.BUZZ_ARRIVED, session, chatline);
        } else {
            event = new ChatEvent(ChatEvent.Type.MESSAGE_ARRIVED, session, chatline);
        }
        dispatchChatEvent(event, false);
    }

    @Override
    public final void onContactEvent(final ContactEvent event) {
        if (event.getType().equals(ContactEvent.Type.CONTACT_REMOVED) && event.getExtra() instanceof Contact) {
            clearChat((Contact) event.getExtra());
        }
    }

    @Override
    public final void addChatListener(ChatListener listener) {
        super.addListener(listener);
    }

    /**
     * Starts or stops telling the contact every 5 seconds that the user is typing. If the contact's
     * account returns true from supportsBuddyIcons(), the typing request instead runs once on the
     * network executor, with the mode on or off.
     *
     * @param contact Contact to be told
     * @param typing true to start the periodic typing requests, false to stop them
     */
    void setTyping(final Contact contact, final boolean typing) {
        Runnable runnable = new SendTypingTask(this, contact, typing);
        if (!contact.getAccount().supportsBuddyIcons()) {
            synchronized (this) {
                if (typing) {
                    // A non-null typingFuture means the requests are running, so repeated start
                    // calls are no-ops and only one executor exists. The first request goes at
                    // once, then 5 seconds after each run ends.
                    if (typingFuture == null) {
                        typingExecutor = Executors.newSingleThreadScheduledExecutor();
                        typingFuture = typingExecutor.scheduleWithFixedDelay(runnable, 0, 5, TimeUnit.SECONDS);
                    }
                } else {
                    if (typingFuture != null) {
                        // cancel(false) lets a request already in progress finish. Both fields are
                        // cleared because a shut-down executor accepts no new tasks, so the next
                        // start creates a new one.
                        typingFuture.cancel(false);
                        typingFuture = null;
                    }
                    if (typingExecutor != null) {
                        typingExecutor.shutdown();
                        typingExecutor = null;
                    }
                }
            }
        } else {
            AppControl.getInstance2().getNetworkExecutor().execute(runnable);
        }
    }

    /**
     * Reports the status of an unread chat line on a separate thread when the current chat is an XMSA chat.
     *
     * @param line Chat line whose status is reported.
     */
    @Override
    public final void handleIncomingMessage(ChatLine line) {
        // Lines the user sent are skipped; only incoming lines get a status report.
        if (!line.isMine()) {
            Contact currentContact = this.currentContact;
            if (currentContact != null) {
                if (IMAccount.IMType.XMSA.equals(currentContact.getAccount().getType())) {
                    ChatlineStatusTask statusTask = new ChatlineStatusTask(this, line);
                    Thread statusUpdateThread = new Thread(statusTask);
                    statusUpdateThread.start();
                }
            }
        }

    }

    @Override
    public final void openChat(final Contact contact) {
        // Sends a buzz to the contact. The local buzz line, marked as own and with type 2, is
        // announced at once, and SendBuzzTask then carries it on the network executor.
        AppControl.getInstance2().notifyReconnecting();
        long timeStamp = AppControl.getInstance2().getLastActivityTime();
        ChatLine fakeChatLine = ChatLineFactory.createEmpty().withMine(true).withBuzz(true).withDate(new Date(timeStamp)).withType(2);

        // This replaces the date set in the factory chain with one millisecond after the last
        // activity, the same offset the other send methods use.
        fakeChatLine.withDate(new Date(timeStamp + 1));

        dispatchChatEvent(new ChatEvent(ChatEvent.Type.BUZZ_ARRIVED, null, fakeChatLine), false);

        AppControl.getInstance2().getNetworkExecutor().execute(new SendBuzzTask(this, contact, fakeChatLine));
    }

    @Override
    public final void sendMessageTo(final Contact contact, final ChatLine chatline) {
        // Storing and announcing the line happens in ChatListUpdateTask on the network executor,
        // not on the caller's thread.
        app.getNetworkExecutor().execute(new ChatListUpdateTask(this, contact, chatline));
    }

    @Override
    public final void sendFileTo(final Contact contact, final Attachment message) {

        String url = message.getUrl();

        // Resends a file already held in the photo cache under the line's URL. If there is no
        // file, the user only sees a toast and nothing is sent.
        File file = AppControl.getInstance2().getDataStore().getPhotoCache().getFile(url);

        if (file == null) {
            // string resource shown when the file is missing from the media store
            AndroidUtils.showToast(app.getContext(), R.string.media_file_deleted);
            return;
        }

        // The line is reset to type 1, redated, shown to listeners, and then handed to
        // SendFileTask on the reconnect executor.
        message.withType(1);

        long timeStamp = AppControl.getInstance2().getLastActivityTime();
        message.withDate(new Date(timeStamp + 1));
        dispatchChatEvent(new ChatEvent(ChatEvent.Type.SEND_MESSAGE_OK, null, message), false);

        AppControl.getInstance2().getReconnectExecutor().execute(new SendFileTask(this, contact, message, url, file));
    }

    @Override
    public final void sendMessage(final Contact contact, String message) {
        AppControl.getInstance2().notifyReconnecting();
        ChatLine line = ChatLineFactory.createWithText(message).withMine(true).withType(1).withVerified(false);

        long timeStamp = AppControl.getInstance2().getLastActivityTime();
        line.withDate(new Date(timeStamp + 1));
        // This is dispatched inline, so listeners hold the local line before SendMessageTask on
        // the network executor can change its type.
        dispatchChatEvent(new ChatEvent(ChatEvent.Type.SEND_MESSAGE_OK, null, line), true);

        AppControl.getInstance2().getNetworkExecutor().execute(new SendMessageTask(this, contact, line, message));
    }

    // Stores the attachment, marks it as pending and starts its upload; on failure the line is marked as failed.
    static void sendAttachment(final ChatController chat, final Contact contact, final String url, final InputSource mediaSource, final Attachment line) {
        ChatSession session = null;
        try {
            session = chat.store.findOrCreateChatAt(contact, line, Long.valueOf(line.getDate().getTime()));
            UploadStatusTracker tracker = AppControl.getInstance2().getDataStore().getStatusTracker();

            // The entry is added before uploadFile, so onMediaEvent can find it even if the upload
            // reports back at once.
            synchronized (chat) {
                chat.pendingMessages.put(url, line);
            }
            AppControl.getInstance2().getMediaControl().uploadFile(url, contact, mediaSource, tracker);

        } catch (Exception e) {
            // On any failure the pending entry is dropped, so a later media event for this URL is
            // ignored. The line is marked -1 only if it already has a message id, while
            // SEND_MESSAGE_FAIL is dispatched inline in every case.
            synchronized (chat) {
                chat.pendingMessages.remove(url);
            }
            if (line.getMessageId() != null) {
                line.withType(-1);
                chat.store.updateChatlineStatus(contact, line.getMessageId(), -1);
                chat.dispatchChatEvent(new ChatEvent(ChatEvent.Type.CHATLINE_UPDATED, session, line), false);
            }
            chat.dispatchChatEvent(new ChatEvent(ChatEvent.Type.SEND_MESSAGE_FAIL), true);
            // Observers of the chat's content URI are told to reload it.
            chat.app.getContext().getContentResolver().notifyChange(ChatStore.chatUri(session), null);
        }
    }

    @Override
    public final void sendFile(final Contact contact, final String mediaId, final InputSource mediaSource) {
        // The media id later serves as the upload URL and the pendingMessages key.
        if (mediaId == null) {
            throw new IllegalArgumentException("Media ID cannot be null!");
        }
        AppControl.getInstance2().notifyReconnecting();

        // Created already read, with type 1 (sending), unverified so that the server's copy
        // replaces it as it does a text line, and dated one millisecond after the last activity.
        Attachment msg = ChatLineFactory.createAttachment(mediaId, 1);
        msg.withMine(true).withVerified(false);
        // The result of withType is cast back so msg keeps its Attachment type for SendMediaTask.
        msg = (Attachment) msg.withType(1);

        long timeStamp = AppControl.getInstance2().getLastActivityTime();
        msg.withDate(new Date(timeStamp + 1));

        dispatchChatEvent(new ChatEvent(ChatEvent.Type.SEND_MESSAGE_OK, null, msg), false);

        // Uploads run on the reconnect executor, as in sendFileTo.
        AppControl.getInstance2().getReconnectExecutor().execute(new SendMediaTask(this, contact, mediaId, mediaSource, msg));
    }

    @Override
    public final void removeChatListener(ChatListener listener) {
        super.removeListener(listener);
    }

    @Override
    public final void notifyTyping(final Contact contact) {

        // The first call starts the typing requests and a DebounceThread. While typingDebounce is
        // set, later calls only push its deadline back.
        if (typingDebounce == null) {

            setTyping(contact, true);

            Runnable task = new StopTypingTask(this, contact);

            typingDebounce = new DebounceThread(this, task);
            typingDebounce.start();
        } else {
            typingDebounce.resetDeadline();

        }

    }

    final void clearChatStore() {
        store.close();
    }

    @Override
    public final synchronized void clearChat(Contact chatContact) {
        Contact currentContact = getCurrentChatContact();
        if (currentContact != null && currentContact.equals(chatContact)) {
            openChatWindow(null);
        }

        store.deleteChat(chatContact);
        dispatchChatEvent(new ChatEvent(ChatEvent.Type.CHATLIST_UPDATED), false);
    }

    @Override
    public final void replaceMessage(Contact chatContact, ChatLine msg) {
        // A contact with no stored chat gets a new ChatSession object, so sendMessageTo always has
        // a session to update.
        ChatSession session = store.getChatByContact(chatContact);
        if (session == null) {
            session = new ChatSession(chatContact);
        }

        sendMessageTo(session, msg);
    }

    @Override
    public final void deleteMessage(Contact chatContact, ChatLine msg) {
        // A deletion is handled exactly as a replacement: the given line goes through
        // replaceMessage.
        replaceMessage(chatContact, msg);
    }

    @Override
    public final void refreshChatList() {
        // The order is: clear all stored chats, announce the empty list, then close the open chat.
        store.clearChats();
        dispatchChatEvent(new ChatEvent(ChatEvent.Type.CHATLIST_UPDATED), false);
        openChatWindow(null);
    }

    @Override
    public final void openChatWindow(Contact contact) {
        synchronized (this) {
            // Closing with null also assigns, because a null argument never equals the current
            // contact.
            if (this.currentContact == null || !this.currentContact.equals(contact)) {
                this.currentContact = contact;
            }
        }

        // CURRENTCHAT_CHANGED is dispatched inline on every call, even when the contact did not
        // change.
        dispatchChatEvent(new ChatEvent(ChatEvent.Type.CURRENTCHAT_CHANGED), true);
    }

    @Override
    public final synchronized Contact getCurrentChatContact() {
        return currentContact;
    }

    @Override
    public final synchronized void setCurrentChat(Contact contact) {
        // MarkUnreadTask is queued for the given contact only when some chat is already open.
        // currentContact itself is not changed here.
        if (currentContact != null) {
            String message = "resetting count for chat: " + contact;
            Runnable task = new MarkUnreadTask(this, contact);
            app.getNetworkExecutor().execute(task);
        }
    }

    @Override
    public final int getUnreadCount() {
        return store.getUnreadMessageCount();
    }

    @Override
    public final Cursor getChatHistory(Contact contact) {
        ChatStore store = this.store;
        app.getAccountControl().getCurrentAccountInfo();

        return store.getChatCursor(contact);
    }

    @Override
    public final int getChatCount() {
        return store.getUnreadChatCount();
    }

    @Override
    public final Cursor getChatList() {
        return store.getChatsCursor2(app.getAccountControl().getCurrentAccountInfo());
    }

    @Override
    public final void refreshActiveChat() {
        Contact contact = currentContact;
        String message = "confirmBatchRead() for contactId == " + (contact != null ? contact.getName() : null);

        if (contact != null) {
            // Only XMSA chats get a batch read. BatchReadTask runs on a new thread and reads
            // currentContact itself when it starts.
            if (IMAccount.IMType.XMSA.equals(contact.getAccount().getType())) {
                Runnable statusTask = new BatchReadTask(this);
                Thread statusUpdateThread = new Thread(statusTask);
                statusUpdateThread.start();
            }
        }
    }

}
