/*
 * Reports one incoming line as read to the server and stores the result. It sends a batch-read
 * request with the flag false for the line's title and the controller's current contact. In
 * finally, it sets the line's type to 5 on success, or to 4 on a null or failed response or an
 * exception. It then writes that type to the store for the current contact.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.domain.chat.ChatLine;

final class ChatlineStatusTask implements Runnable {
    final ChatController chat;
    final ChatLine chatline;

    ChatlineStatusTask(ChatController chat, ChatLine chatline) {
        this.chat = chat;
        this.chatline = chatline;
    }

    @Override
    public final void run() {
        boolean success = false;
        try {
            Transport connectionManager = this.chat.app.getConnectionManager();
            Response response = connectionManager.send(connectionManager.getRequestFactory().newBatchReadRequest(this.chat.currentContact, this.chatline.getTitle(), false)).getResponse();
            if ((response != null) && (response.isSuccess())) {
                success = true;
            }

        } catch (Exception e) {
            success = false;
        }
        finally {
            if (success) {
                this.chatline.withType(5);
            } else {
                this.chatline.withType(4);
            }
            this.chat.store.updateChatlineStatus(this.chat.currentContact, this.chatline.getMessageId(), this.chatline.getType());
        }
    }
}
