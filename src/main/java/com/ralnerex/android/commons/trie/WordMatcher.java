package com.ralnerex.android.commons.trie;

import com.ralnerex.android.commons.text.WordMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds and returns (as needed) all the registered words occurring in a given text. (Uses a trie-based
 * implementation for fast parsing.)
 *
 */
public abstract class WordMatcher {

    public static WordMatcher create(final int limit) {

        return new WordTrieMatcher();

    }

    public abstract void addWord(final String word);

    /**
     * Finds all registered words in the given text.
     *
     * @param text the text to be searched for words
     * @return a list of all the words present, represented as (startIndex, length) pairs
     */
    public final List<WordMatch> findAll(final CharSequence text) {
        int start = 0;
        final List<WordMatch> result = new ArrayList<WordMatch>();
        WordMatch s = matchAt(text, 0);
        while (s != null) {
            result.add(s);
            start = s.start;
            s = matchAt(text, start + s.length);
        }
        return result;
    }

    /**
     * Finds the longest word match at or after the given start position.
     *
     * @param text the text to be searched for words
     * @param start the start position
     */
    protected abstract WordMatch matchAt(final CharSequence text, final int start);
}
