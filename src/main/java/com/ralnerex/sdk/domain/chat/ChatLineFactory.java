package com.ralnerex.sdk.domain.chat;

/**
 * Creates chat lines: from message text, empty, or for a media file.
 */
public final class ChatLineFactory {

    private ChatLineFactory() {
    }

    /**
     * A line for text received or stored; null stays null.
     */
    public static ChatLine parse(String text) {
        return new ChatLine(text);
    }

    /**
     * A line for text the user writes.
     */
    public static ChatLine createWithText(String text) {
        return new ChatLine(text);
    }

    public static ChatLine createEmpty() {
        return new ChatLine("");
    }

    public static Attachment createAttachment(String url, int type) {
        return (Attachment) new Attachment(url).withType(type);
    }
}
