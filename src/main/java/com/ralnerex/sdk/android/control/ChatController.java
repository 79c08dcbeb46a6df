package com.ralnerex.sdk.android.control;

import android.database.Cursor;

import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatListener;
import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.util.InputSource;

/**
 * Controller for chat.
 */
public interface ChatController {
    /**
     * Sets the provided contact as a current chat contact.
     * <p/>
     * The current chat means that user is oriented in the provided chat window.
     *
     * @param contact chat contact to be added as a current.
     * @see #getCurrentChatContact()
     */
    void setCurrentChat(final Contact contact);

    /**
     * Handles a chat line received in the current chat (e.g. reports it as read).
     *
     * @param message chat line received from the remote side.
     */
    void handleIncomingMessage(final ChatLine message);

    /**
     * Opens a chat to the given contact.
     *
     * @param chatContact contact to open chat for.
     */
    void openChat(final Contact chatContact);

    /**
     * Sends a chat message to the given contact via a specific chat.
     *
     * @param chatContact contact which a message has to be sent to.
     * @param message message to be sent.
     */
    void sendMessageTo(final Contact chatContact, final ChatLine message);

    /**
     * Sends file to the given contact.
     *
     * @param chatContact contact to send a file to.
     * @param file file to be send to the contact.
     */
    void sendFileTo(final Contact chatContact, final Attachment file);

    /**
     * Sends a text message to the given contact.
     *
     * @param chatContact contact to send the message to.
     * @param text text of the message.
     */
    void sendMessage(final Contact chatContact, final String text);

    /**
     * Sends a media file (a photo) to the contact.
     *
     * @param chatContact chat contact to send the file to.
     * @param mediaId media id of the file.
     * @param content content of the file.
     */
    void sendFile(final Contact chatContact, final String mediaId, final InputSource content);

    /**
     * Removes all registered chat listeners.
     */
    void clearListeners();

    /**
     * Removes a registered chat listener.
     *
     * @param chatListener chat listener to remove.
     */
    void removeChatListener(final ChatListener chatListener);

    /**
     * Tells the given chat contact that the user is typing.
     *
     * @param chatContact chat contact to be told.
     */
    void notifyTyping(final Contact chatContact);

    /**
     * Replaces (not appends a new) chat message.
     *
     * @param chatContact chat contact to replace message for.
     * @param newMessage new message to set.
     */
    void replaceMessage(final Contact chatContact, final ChatLine newMessage);

    /**
     * Deletes all messages in the chat with the given contact.
     *
     * @param chatContact contact to delete messages from his chat with the current user.
     */
    void clearChat(Contact chatContact);

    /**
     * Stores a buzz line in the chat of the given contact, as replaceMessage does.
     */
    void deleteMessage(Contact chat, final ChatLine chatLine);

    /**
     * Fires chat event to all listeners.
     *
     * @param event chat event to be fired.
     */
    void fireChatEvent(ChatEvent event);

    /**
     * Acts on the whole chat list. getChatList below returns the latest message for every chat
     * contact.
     */
    void refreshChatList();

    /**
     * Takes only the contact and makes it the current chat contact.
     */
    void openChatWindow(Contact contact);

    /**
     * Returns a contact which was last added as current chat contact.
     *
     * @return current chat contact or {@code null} in none.
     * @see #setCurrentChat(com.ralnerex.sdk.domain.contact.Contact)
     */
    Contact getCurrentChatContact();

    /**
     * Returns the number of unread messages.
     *
     * @return number of unread messages.
     */
    int getUnreadCount();

    /**
     * Adds a listener for all kinds of chat events.
     *
     * @param chatListener chat listener for chat events.
     */
    void addChatListener(final ChatListener chatListener);

    /**
     * Returns a chat history with the given contact.
     *
     * @param contact contact to return a chat history for.
     * @return chat history messages.
     */
    Cursor getChatHistory(Contact contact);

    /**
     * A plain int, so zero is the empty case and there is no null result. It is separate from
     * getUnreadCount.
     */
    int  getChatCount();

    /**
     * Returns a sub-set of the chat messages stored in the DB. Mostly used by chat list.
     *
     * @return latest chat message for all chat contacts.
     */
    Cursor getChatList();

    /**
     * Refreshes the chat shown now (e.g. confirms its lines as read).
     */
    void refreshActiveChat();
}
