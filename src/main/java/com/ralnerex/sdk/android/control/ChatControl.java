package com.ralnerex.sdk.android.control;

import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatEventListener;
import com.ralnerex.sdk.domain.chat.Chat;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.contact.Contact;

import java.util.List;
import java.util.Set;

public interface ChatControl {

    void addBuzz(final Contact contact, final ChatLine buzzLine);

    void addChatLine(final Chat chat, final ChatLine chatLine);

    void addChatLine(final Contact contact, final ChatLine chatLine);

    void closeAllChats();

    void closeChat(final Chat chat);

    /**
     * Finds and returns a chat given a contact
     *
     * @param contact the contact
     * @return the chat object or null if not found
     */
    Chat findChatByContact(Contact contact);

    Chat findChatByName(String convName);

    /**
     * Gets the most up to date Chat object for a certain contact
     *
     * @param contact the contact
     * @return the most up-to-date chat (or null if not found)
     */
    Chat getChat(Contact contact);

    List<Chat> getChats();

    Set<Contact> getContactsWithChat();

    Chat getCurrentChat();

    /**
     * Get number of chats with new messages
     *
     * @return number of chats with new messages
     */
    int getNewChatsCount();

    int getNewMessageCount(Chat chat);

    int getOverallNewMessageCount();

    public void notifyStateChanged(final ChatEvent chatEvent);

    void registerListener(final ChatEventListener listener);

    public void resetNewCount(final Chat chat);

    /**
     * Sends a buzz message to the given contact.
     *
     * @param contact the contact to buzz
     */
    void sendBuzz(final Contact contact);

    void sendMessage(final Chat chat, final String message);

    void sendTyping(final Contact contact);

    void setCurrentChat(Chat chat);

    void unregisterListener(ChatEventListener listener);

    void unregisterListeners();
}
