/*
 * Delivers one text line on the network executor and records the result. It finds or creates the
 * contact's chat at the line's date and then sends the text. On a missing session, a null or
 * unsuccessful response, or an exception, it dispatches SEND_MESSAGE_FAIL inline. In finally the
 * line gets type 2 on success or -1 otherwise. If the line has a message id by then, the type is
 * stored and CHATLINE_UPDATED is dispatched.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.chat.ChatSession;
import com.ralnerex.sdk.domain.contact.Contact;

final class SendMessageTask implements Runnable {
    final ChatController chat;
    final Contact contact;
    final ChatLine chatline;
    final String text;

    SendMessageTask(ChatController chat, Contact contact, ChatLine chatline, String text) {
        this.chat = chat;
        this.contact = contact;
        this.chatline = chatline;
        this.text = text;
    }

    @Override
    public final void run() {
        ChatSession session = null;
        boolean success = true;
        try {
            session = this.chat.store.findOrCreateChatAt(this.contact, this.chatline, Long.valueOf(this.chatline.getDate().getTime()));
            Response response = null;
            // With no session, no request is sent, response stays null, and the send counts as
            // failed.
            if (session != null) {
                Transport connectionManager = this.chat.app.getConnectionManager();
                response = connectionManager.send(connectionManager.getRequestFactory().newSendMessageRequest(this.contact, this.text)).getResponse();
            }
            if (response == null || !response.isSuccess()) {
                success = false;
                this.chat.dispatchChatEvent(new ChatEvent(ChatEvent.Type.SEND_MESSAGE_FAIL), true);
            }
        } catch (Exception e) {
            success = false;
            this.chat.dispatchChatEvent(new ChatEvent(ChatEvent.Type.SEND_MESSAGE_FAIL), true);
        } finally {
            int type = success ? 2 : -1;
            this.chatline.withType(type);
            if (this.chatline.getMessageId() != null) {
                this.chat.store.updateChatlineStatus(this.contact, this.chatline.getMessageId(), type);
                this.chat.fireChatEvent(new ChatEvent(ChatEvent.Type.CHATLINE_UPDATED, session, this.chatline));
            }
        }
    }
}
