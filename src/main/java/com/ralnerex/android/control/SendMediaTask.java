/*
 * Moves ChatController.sendAttachment onto the reconnect executor for sendFile. It only carries
 * the contact, media id, input source and local line into that one call.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.util.InputSource;

final class SendMediaTask implements Runnable {
    final ChatController chat;
    final Contact contact;
    final String mediaId;
    final InputSource mediaSource;
    final Attachment message;

    SendMediaTask(ChatController chat, Contact contact, String mediaId, InputSource mediaSource, Attachment msg) {
        this.chat = chat;
        this.contact = contact;
        this.mediaId = mediaId;
        this.mediaSource = mediaSource;
        this.message = msg;
    }

    @Override
    public final void run() {
        ChatController.sendAttachment(this.chat, this.contact, this.mediaId, this.mediaSource, this.message);
    }
}
