/*
 * Turns chat status messages from the SDK into conversation updates: received messages, delivery
 * notices, buzz lines and typing notices. onStatusChanged looks up the IM account for the
 * message's network and account and resolves the contact through the contact controller. It then
 * builds a ChatLine with buildMessage and hands it to the shared ChatController. Typing state
 * lives on the Contact. For accounts without buddy icon support, a TypingTimeoutTask clears that
 * state after five seconds; the task shares typingExecutor and typingTask with this handler and
 * nulls them when it runs. Messages on the XMSA network are ignored while isXmsInstalled reports
 * true.
 */
package com.ralnerex.android.control.handlers;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.ChatController;
import com.ralnerex.sdk.android.control.ContactController;
import com.ralnerex.sdk.android.control.listener.SdkListener;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.chat.ChatLineFactory;
import com.ralnerex.sdk.domain.contact.Contact;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Handles chat events from the SDK.
 * 
 */
public final class ChatMessageHandler implements SdkListener {
    /**
     * Package-private; the event dispatcher maps several status codes to one instance, so the
     * typing fields are shared across those codes.
     */
    ChatMessageHandler() {}

    /**
     * Builds a chat line from "msg", "msgid", "time" and "pushed". The own-line flag is taken from
     * mine.
     */
    private static ChatLine buildMessage(final boolean mine, final LoginInfo message) {
        String text = message.getParameter("msg");
        final String messageId = message.getParameter("msgid");
        // normalize line breaks
        if (text != null) {
            // Windows line breaks and the Unicode line separator both become "\n", so "a\r\nb" is
            // parsed as "a\nb".
            text =
                    text.replaceAll("\r\n", "\n").replaceAll("\u2028", "\n");
        }
        final ChatLine res =
                ChatLineFactory.parse(text)
                        .withMine(mine)
                        .withTitle(messageId);
        final String time = message.getParameter("time");
        // "time" is read as epoch milliseconds, and a non-numeric value throws
        // NumberFormatException out of the handler. Without "time", the message's own timestamp is
        // used.
        res.withDate(time != null ? new Date(Long.valueOf(time).longValue()) :
                new Date(message.getTimestamp()));
        // A "pushed" value of "1" marks the line blocked; any other value, or none, sets it
        // unblocked.
        res.setBlocked("1".equals(message.getParameter("pushed")));
        return res;
    }

    /**
     * Executor and pending task of the current typing timeout, both null when none is pending.
     * They are written here and cleared by TypingTimeoutTask on the executor's thread.
     */
    ScheduledExecutorService typingExecutor;
    ScheduledFuture<?> typingTask;

    /**
     * Cancels the pending timeout, interrupting it if it is running, and shuts its executor down.
     * Every schedule calls this first, so at most one timeout is pending.
     */
    private void cancelTyping() {
        if (typingTask != null) {
            typingTask.cancel(true);
            typingTask = null;
        }
        if (typingExecutor != null) {
            typingExecutor.shutdown();
            typingExecutor = null;
        }
    }

    @Override
    public void onStatusChanged(final LoginInfo message) {
        if (message.getNetwork().equals(IMAccount.IMType.XMSA.name()) &&
                AppControl.getInstance2().isXmsInstalled()) {
            return;
        }
        if (message.getStatus().equals(ErrorCode.CODE_3)) { // message received
            final ContactController contactController = AppControl.getInstance2().getContactControl();
            final ChatController conversationModel = AppControl.getInstance2().getConversationControl();
            final AccountController controller =
                    AppControl.getInstance2().getAccountControl();
            final EAccount eAccount = controller.getCurrentAccountInfo();
            final IMAccount account = controller.getAccountByName(message.getNetwork(), message.getAccount());
            final String from = message.getParameter("from");
            final String to = message.getParameter("to");
            Contact contact = null;
            // A message from someone else gets its sender through getOrCreateContact. The flag
            // passed is false only when the account requires extra auth and the current EAccount
            // is blocked.
            if (!account.getUserId().equalsIgnoreCase(from)) {
                contact = contactController.getOrCreateContact(from, account, !account.requiresExtraAuth()
                        || !eAccount.isBlocked());
                if (contact != null) {
                    AccountContactHandler.assignGroup(contact, null);
                }
            }
            else if (account.getUserId().equalsIgnoreCase(from) && !"true".equals(message.getParameter("replay"))) {
                contact = contactController.getOrCreateContact(to, account, true);
                if (contact != null) {
                    AccountContactHandler.assignGroup(contact, null);
                }
            }
            final ChatLine msg;
            // Own non-replay messages are built with the own-line flag set.
            if (account.getUserId().equalsIgnoreCase(from) && !"true".equals(message.getParameter("replay"))) {
                msg = buildMessage(true, message);
            }
            else {
                // Own replay messages reach here with no contact and are dropped, as are messages
                // for a missing or blocked contact.
                if (contact == null || contact.isBlocked()) {
                    return;
                }
                // An arriving message ends the sender's typing state at once and cancels its
                // pending timeout, and TYPING_RECEIVED lets listeners refresh.
                if (contact.isTyping()) {
                    cancelTyping();
                    contact.setTyping(false);
                    conversationModel.fireChatEvent(new ChatEvent(ChatEvent.Type.TYPING_RECEIVED));
                }
                if (account.getUserId().equalsIgnoreCase(from) && !"true".equals(message.getParameter("replay"))) {
                    msg = buildMessage(true, message);
                }
                else {
                    msg = buildMessage(false, message);
                }
            }
            // For an own non-replay message, contact is whatever the recipient lookup returned,
            // which may be null.
            conversationModel.replaceMessage(contact, msg);
        }
        else if (message.getStatus().equals(ErrorCode.CODE_18)) { // message is
                                                                  // delivered
            final ContactController contactController = AppControl.getInstance2().getContactControl();
            final ChatController conversationModel = AppControl.getInstance2().getConversationControl();
            final AccountController controller = AppControl.getInstance2().getAccountControl();
            final IMAccount account = controller.getAccountByName(message.getNetwork(), message.getAccount());
            final String from = message.getParameter("from");
            Contact contact = null;
            // Only messages from someone else are marked delivered, and an unknown account is
            // ignored.
            if (account != null && !account.getUserId().equalsIgnoreCase(from)) {
                contact = contactController.getOrCreateContact(from, account, !account.requiresExtraAuth());
            }
            if (contact != null) {
                // Built with the own flag false and then flagged delivered.
                final ChatLine msg = buildMessage(false, message);
                msg.withDelivered(true);
                conversationModel.replaceMessage(contact, msg);
            }
        }
        else if (message.getStatus().equals(ErrorCode.CODE_12)) { // replay is
                                                                  // received
            final ContactController contactController = AppControl.getInstance2().getContactControl();
            final ChatController conversationModel = AppControl.getInstance2().getConversationControl();
            final AccountController controller = AppControl.getInstance2().getAccountControl();
            final IMAccount account = controller.getAccountByName(message.getNetwork(), message.getAccount());
            final String from = message.getParameter("from");
            Contact contact = null;
            if (!account.getUserId().equalsIgnoreCase(from)) {
                contact = contactController.getOrCreateContact(from, account, !account.requiresExtraAuth());
                if (contact != null) {
                    AccountContactHandler.assignGroup(contact, null);
                }
            }
            if (contact != null) {
                if (contact.isTyping()) {
                    cancelTyping();
                    contact.setTyping(false);
                    conversationModel.fireChatEvent(new ChatEvent(ChatEvent.Type.TYPING_RECEIVED));
                }
                // The buzz line goes through the same builder, so it also carries the message's
                // text, id, time and pushed flag.
                final ChatLine msg = buildMessage(false, message);
                msg.withBuzz(true);
                // deleteMessage stores the buzz line as replaceMessage does.
                conversationModel.deleteMessage(contact, msg);
            }
        }
        // typing notification
        else if (message.getStatus().equals(ErrorCode.CODE_4)) {
            final ContactController contactController = AppControl.getInstance2().getContactControl();
            final ChatController conversationModel = AppControl.getInstance2().getConversationControl();
            final AccountController controller = AppControl.getInstance2().getAccountControl();
            final IMAccount account = controller.getAccountByName(message.getNetwork(), message.getAccount());
            final String from = message.getParameter("from");
            final String mode = message.getParameter("mode");
            // A missing mode counts as typing; otherwise only "on" turns typing on, and any other
            // value turns it off.
            final boolean typing = mode != null ? mode.equals("on") : true;
            if (!account.getUserId().equalsIgnoreCase(from)) {
                // Unlike the message branches, the contact is only looked up and never created, so
                // typing from someone who is not yet a contact is ignored.
                final Contact contact = contactController.getGroupController().getContactByAccount(from, account);
                if (contact != null) {
                    contact.setTyping(typing);
                    conversationModel.fireChatEvent(new ChatEvent(ChatEvent.Type.TYPING_RECEIVED));
                    // Accounts with no buddy icon support get a five-second timeout that clears
                    // typing. Each notice cancels the previous timeout first, so repeated "on"
                    // notices push the clearing back.
                    if (!account.supportsBuddyIcons()) {
                        cancelTyping();
                        final TypingTimeoutTask task = new TypingTimeoutTask(this, contact, conversationModel);
                        // A fresh single-thread executor is made for each timeout; cancelTyping or
                        // the task itself shuts it down.
                        typingExecutor = Executors.newSingleThreadScheduledExecutor();
                        typingTask = typingExecutor.schedule(task, 5L, TimeUnit.SECONDS);
                    }
                }
            }
        }
    }
}
