package com.ralnerex.sdk.domain.chat;

import java.util.Date;
import java.util.Vector;

public class ChatLine{

    // Unique identifier
    private Long id;
    
    // When the message was sent or received
    private Date date;

    // Whether this chat entry should be shown as an offline message
    private boolean offline;
    
    private boolean buzz;

    // Message, may be multi-line
    private String messageBuffer;

    // Whether this chat line was sent by the local user.
    // Set to false if it's an incoming message.
    private boolean mine;
    
    // individual message lines since the last setMessage
    private final Vector<String> messageLines = new Vector<String>(1);
    
    // Whether this message is verified
    private boolean verified = true;

    /**
     * The line list always holds at least one entry, so getLastMessage has an element to return.
     */
    public ChatLine(String messageBuffer) {
        this.messageLines.add(messageBuffer);
        this.messageBuffer = messageBuffer;
    }
    
    public ChatLine(String messageBuffer, boolean verified) {
        this(messageBuffer);
        this.verified = verified;
    }
    
    /**
     * Only locally created lines get the current time; other lines keep a null date until setDate
     * is called.
     */
    public ChatLine(boolean mine, String message) {
        this(message);
        this.mine = mine;
        if (mine) {
            // if this request was locally created (not incoming)
            // store the current date and time //
            setDate(new Date());
        }
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getLastMessage() {
        return messageLines.lastElement();
    }

    public String getMessage() {
        return messageBuffer;
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    /**
     * Replaces both the full text and the line list, so getLastMessage returns this text.
     */
    public synchronized void setMessage(String messageText) {
        this.messageBuffer = messageText;
        this.messageLines.clear();
        this.messageLines.add(messageText);
    }
    
    public synchronized void appendMessage(String messageText) {
        // e.g. "hi" followed by appending "there" gives "hi\nthere", and getLastMessage returns
        // "there".
        this.messageBuffer+="\n"+messageText;
        this.messageLines.add(messageText);
    }
    
    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
    
    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isBuzz() {
        return buzz;
    }

    public void setBuzz(boolean buzz) {
        this.buzz = buzz;
    }

    
    /**
     * Uses the same fields as equals: date, text, mine and offline. Id, buzz and verified are
     * ignored, so removing a line from a list drops the first line that matches on these fields.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Changing the date or the text changes the hash, so don't change a line while it sits in
        // a hashed collection.
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        result = prime * result + ((messageBuffer == null) ? 0 : messageBuffer.hashCode());
        result = prime * result + (mine ? 1231 : 1237);
        result = prime * result + (offline ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ChatLine other = (ChatLine) obj;
        if (date == null) {
            if (other.date != null)
                return false;
        } else if (!date.equals(other.date))
            return false;
        if (messageBuffer == null) {
            if (other.messageBuffer != null)
                return false;
        } else if (!messageBuffer.equals(other.messageBuffer))
            return false;
        if (mine != other.mine)
            return false;
        if (offline != other.offline)
            return false;
        return true;
    }

	
    
    
}
