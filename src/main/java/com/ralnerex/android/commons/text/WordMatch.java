package com.ralnerex.android.commons.text;

/**
 * One word found in a text by a WordMatcher: where it starts and how many characters it spans.
 */
public final class WordMatch {

    public final int start;
    public final int length;

    public WordMatch(final int start, final int length) {
        this.start = start;
        this.length = length;
    }

    public final int getStart() {
        return start;
    }

    public final int getLength() {
        return length;
    }
}
