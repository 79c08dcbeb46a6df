/*
 * Marks every stored line of the current chat as read on the server in one request, then records
 * the result on each line. ChatController.refreshActiveChat starts it on its own thread for XMSA
 * chats. It reads the controller's currentContact and store, joins each line's title into one
 * string with ',', and sends one batch-read request with the flag true. It then rewrites every
 * line's status to type 5 on success, or to type 4 on a null or failed response or an exception.
 */
package com.ralnerex.android.control;

import android.database.Cursor;

import com.ralnerex.android.persist.ChatStore;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.util.StringUtils;

import java.util.Vector;

final class BatchReadTask implements Runnable {
    final ChatController chat;

    BatchReadTask(ChatController chat) {
        this.chat = chat;
    }

    @Override
    public final void run() {
        boolean success = false;
        Vector<String> msgIds = new Vector<String>();
        ChatStore store = this.chat.store;
        this.chat.app.getAccountControl().getCurrentAccountInfo();
        // currentContact is read once here and used for the request and each update.
        final Contact contact = this.chat.currentContact;
        Cursor cursor = store.getChatlinesCursor(contact);
        cursor.moveToFirst();
        try {
            // With no rows, nothing is sent and no status is written.
            if (cursor.getCount() > 0) {
                do {
                    ChatLine chatLine = ChatStore.readChatLine(cursor);
                    msgIds.add(chatLine.getTitle());
                } while (cursor.moveToNext());
                String msgIdsCsv = StringUtils.join(',', msgIds);
                try {
                    Transport connectionManager = this.chat.app.getConnectionManager();
                    Response response = connectionManager.send(connectionManager.getRequestFactory().newBatchReadRequest(contact, msgIdsCsv, true)).getResponse();
                    if ((response != null) && (response.isSuccess())) {
                        success = true;
                    }
                } catch (Exception e) {
                    success = false;
                } finally {
                    // The cursor is rewound so the second pass visits the same rows. Because this
                    // pass runs in finally, an exception from send still ends with every line
                    // marked type 4.
                    cursor.moveToFirst();
                    do {
                        ChatLine line = ChatStore.readChatLine(cursor);
                        if (success) {
                            line.withType(5);
                        } else {
                            line.withType(4);
                        }
                        store.updateChatlineStatus(contact, line.getMessageId(), line.getType());
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // The outer finally releases the cursor whether there were rows or not, and even if a
            // status update throws.
            cursor.close();
        }
    }
}
