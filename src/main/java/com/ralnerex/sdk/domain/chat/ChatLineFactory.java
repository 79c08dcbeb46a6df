package com.ralnerex.sdk.domain.chat;

import java.util.regex.Pattern;

/**
 * Creates chat lines: from message text, empty, or for a media file.
 */
public final class ChatLineFactory {

    /** The link that a photo upload answers with and that the server sends as the photo's message. */
    private static final Pattern MEDIA_LINK = Pattern.compile("https?://[^\\s/]+/media/[^\\s/]+");

    private ChatLineFactory() {
    }

    /**
     * A line for text received or stored; null stays null. A media link becomes a photo line (type
     * 2, as a sent photo once uploaded) whose url is the link.
     */
    public static ChatLine parse(String text) {
        if (text != null && MEDIA_LINK.matcher(text).matches()) {
            return createAttachment(text, 2);
        }
        return new ChatLine(text);
    }

    /**
     * A line for text the user writes.
     */
    public static ChatLine createWithText(String text) {
        return new ChatLine(text);
    }

    /**
     * A line without text, such as an own buzz, which the chat labels by its null text.
     */
    public static ChatLine createEmpty() {
        return new ChatLine((String) null);
    }

    public static Attachment createAttachment(String url, int type) {
        return (Attachment) new Attachment(url).withType(type);
    }
}
