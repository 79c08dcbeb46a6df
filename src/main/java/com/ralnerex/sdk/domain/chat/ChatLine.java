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

    // Kind of line (sent, buzz, failed, ...), as the chat code sets it
    private int type;

    // Message id given by the server
    private String title;

    // Whether the server pushed this line while the client was away
    private boolean blocked;

    // Id of the stored chat this line belongs to
    private Long replyId;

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
     * Only locally created lines get the current time; other lines keep a null date until withDate
     * is called.
     */
    public ChatLine(boolean mine, String message) {
        this(message);
        this.mine = mine;
        if (mine) {
            // if this request was locally created (not incoming)
            // store the current date and time //
            withDate(new Date());
        }
    }

    public boolean isVerified() {
        return verified;
    }

    public ChatLine withVerified(boolean verified) {
        this.verified = verified;
        return this;
    }

    public synchronized String getLastMessage() {
        return messageLines.lastElement();
    }

    /**
     * Same as getLastMessage.
     */
    public String getLastLine() {
        return getLastMessage();
    }

    public String getText() {
        return messageBuffer;
    }
    
    public Long getMessageId() {
        return this.id;
    }
    
    public ChatLine withMessageId(Long id) {
        this.id = id;
        return this;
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

    public ChatLine withMine(boolean mine) {
        this.mine = mine;
        return this;
    }

    public Date getDate() {
        return date;
    }

    public ChatLine withDate(Date date) {
        this.date = date;
        return this;
    }
    
    public boolean isDelivered() {
        return offline;
    }

    public ChatLine withDelivered(boolean offline) {
        this.offline = offline;
        return this;
    }

    public boolean isBuzz() {
        return buzz;
    }

    public ChatLine withBuzz(boolean buzz) {
        this.buzz = buzz;
        return this;
    }

    public int getType() {
        return type;
    }

    public ChatLine withType(int type) {
        this.type = type;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ChatLine withTitle(String title) {
        this.title = title;
        return this;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public Long getReplyId() {
        return replyId;
    }

    public void setReplyId(Long replyId) {
        this.replyId = replyId;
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
