package com.ralnerex.sdk.domain.chat;

/**
 * A chat line that carries a media file (a photo) instead of text; the url is the media id the
 * upload and download use.
 */
public class Attachment extends ChatLine {

    private String url;

    public Attachment(String url) {
        super("");
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
