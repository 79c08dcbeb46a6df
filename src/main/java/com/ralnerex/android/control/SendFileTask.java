/*
 * Resends an attachment from a cached file on the reconnect executor. It first deletes the line
 * from the chat store. It then passes the file, wrapped in a FileDataDescriptor, to
 * ChatController.sendAttachment, which finds or creates the chat, records the line as pending
 * under mediaId and starts the upload.
 */
package com.ralnerex.android.control;

import com.ralnerex.android.attachment.FileDataDescriptor;
import com.ralnerex.android.persist.ChatStore;
import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.contact.Contact;

import java.io.File;

final class SendFileTask implements Runnable {
    final ChatController chatControl;
    final Contact contact;
    final Attachment message;
    final String mediaId;
    final File file;

    SendFileTask(ChatController chatControl, Contact contact, Attachment message, String mediaId, File file) {
        this.chatControl = chatControl;
        this.contact = contact;
        this.message = message;
        this.mediaId = mediaId;
        this.file = file;
    }

    @Override
    public final void run() {
        ChatStore store = this.chatControl.store;
        Contact contact = this.contact;
        Attachment message = this.message;

        store.deleteChatline(message);

        ChatController.sendAttachment(this.chatControl, this.contact, this.mediaId, new FileDataDescriptor(this.file), this.message);
    }
}
