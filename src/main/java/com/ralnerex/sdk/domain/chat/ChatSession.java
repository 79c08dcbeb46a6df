/*
 * Holds one chat's lines in a synchronized list, plus an unread counter and a last-read timestamp
 * kept under the session's own monitor. Adding lines never touches the counter; callers raise it
 * with increment and clear it with resetUnreadCount or setCount. Removing a line lowers the
 * counter when that line is dated after the last-read timestamp. The contact may be swapped only
 * for one with the same name and account.
 */
package com.ralnerex.sdk.domain.chat;

import com.ralnerex.sdk.domain.contact.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chat with one contact: its stored id, the count of unread lines, the time of the last read
 * line and the newest line.
 */
public class ChatSession {

    // Unique identifier
    private Long id;
    
    private String name;
    
    /**
     * Milliseconds value compared with ChatLine dates in removeChatLine; lines dated strictly
     * after it count as unread.
     */
    private long lastReadMsgTimestamp;
    
    private final List<ChatLine> chatlines;
    
    private Contact contact;
    
    private int unreadCount;

    private ChatLine lastLine;

    public ChatSession(Contact contact) {
        this.contact = contact;
        this.chatlines = Collections.synchronizedList(new ArrayList<ChatLine>());
        // The name is copied once here and changes only through setName.
        name = contact.getName();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return lastReadMsgTimestamp;
    }

    public void setTimestamp(long lastReadMsgTimestamp) {
        this.lastReadMsgTimestamp = lastReadMsgTimestamp;
    }

    public List<ChatLine> getChatlines() {
        // Returns a copy, so callers can iterate without holding the list's lock, and changes to
        // it leave the session unchanged.
        return new ArrayList<ChatLine>(chatlines);
    }
    
    public synchronized Contact getContact() {
        return this.contact;
    } 

    public void addChatLine(ChatLine chatline) {
        this.chatlines.add(chatline);
    }
    
    public void removeChatLine(ChatLine chatline) {
    	synchronized(this) {
    		this.chatlines.remove(chatline);
    		
    		// The removed line must carry a date; lines built by addChatLine(String) have none.
    		// The unreadCount > 0 check keeps the counter from dropping below zero.
    		if (unreadCount > 0 && chatline.getDate().getTime() > getTimestamp()) {
    		    unreadCount--;
    		}
    		
    	}
    }
    
    public void addChatLine(String msg) {
    	// The new line has no date and is not marked as mine.
    	addChatLine(new ChatLine(msg));
    }

    public synchronized String getName() {
        return name;
    }
    
    public synchronized void setName(String name) {
        this.name = name;
    }
    
    public synchronized void updateContact(Contact c) {
        // A null contact, or one whose name or account differs from the current contact, is
        // rejected with IllegalArgumentException.
        if (c == null || !c.getName().equals(this.contact.getName()) 
                || !c.getAccount().equals(this.contact.getAccount())) {
            throw new IllegalArgumentException("Cannot update contact of this chat to another contact signature.");
        }
        this.contact = c;
    }
    
    
    public void increment() {
        synchronized(this) {
            unreadCount++;
        }
    }
    
    public int getCount() {
        synchronized(this) {
            return unreadCount;
        }
    }
    
    
    public void resetUnreadCount() {
        synchronized(this) {
            unreadCount = 0;
        }
    }
    
    
    public void setCount(int count) {
        synchronized(this) {
            unreadCount = count;
        }
    }

    public synchronized ChatLine getLastLine() {
        return lastLine;
    }

    public synchronized void setLastLine(ChatLine lastLine) {
        this.lastLine = lastLine;
    }

	@Override
    public String toString() {
	    return "Chat:"+name;
    }
}
