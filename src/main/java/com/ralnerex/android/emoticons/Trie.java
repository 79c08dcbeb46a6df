package com.ralnerex.android.emoticons;

import java.util.ArrayList;
import java.util.List;

/**
 * A trie, or prefix tree, is an ordered tree data structure that is used to store an associative array where the keys
 * are usually Strings.
 */
public abstract class Trie {

    /**
     * position is the start index in the text and length is the number of chars covered.
     */
    public static class TrieMatch {

        private int position;
        private int length;

        public TrieMatch(int position, int length) {
            this.position = position;
            this.length = length;
        }

        /**
         * Get position.
         * 
         * @return The position.
         */
        public final int getPosition() {
            return position;
        }

        /**
         * Get length.
         * 
         * @return The length.
         */
        public final int getLength() {
            return length;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public final String toString() {
            return "(" + position + ", " + length + ")";
        }
    }

    /**
     * Gets an instance of the Trie.
     * 
     * @param fastButLimited
     *            Whether to return the fast but limited version of the Trie that only accepts input with characters
     *            between ASCII 32 and 127 or else a slower but flexible version that accepts all input.
     * @return Trie The instance.
     */
    public static Trie getInstance(boolean fastButLimited) {
        // The fast version throws on added symbols outside ASCII 32 to 127 and skips such chars in
        // the text when matching. The slow one accepts any char.
        return fastButLimited ? new TrieFast() : new TrieSlow();
    }

    /**
     * Adds a match to the Trie. Matches should be added before calling count() or match().
     * 
     * @param match
     *            The match to add.
     */
    public abstract void addMatch(String match);

    /**
     * Counts the nodes in the Trie.
     * 
     * @param includeLeafs
     *            Whether to also count leaf nodes.
     * @return The number of nodes in the Trie.
     */
    public abstract int count(boolean includeLeafs);

    /**
     * Gets all matches matching text.
     * 
     * @param text
     *            The text to match with.
     * @return A list of matches in text.
     */
    public final List<TrieMatch> match(CharSequence text) {
        List<TrieMatch> matches = new ArrayList<TrieMatch>();
        int s;
        // Each search resumes after the previous match, so matches are in order and never overlap.
        // With ":)" added, ":):)" gives (0, 2) and (2, 2). Empty text gives an empty list.
        for (TrieMatch m = match(text, 0); m != null; m = match(text, s)) {
            matches.add(m);
            s = m.position + m.length;
        }
        return matches;
    }

    /**
     * Matches any information present in the Trie (previously added using addMatch(String)) with text from the start
     * index onwards. Doesn't do further matches than the first one it can match with the given input.
     * 
     * @param text
     *            The input.
     * @param start
     *            The index at which to start matching.
     * @return A found match in text.
     */
    protected abstract TrieMatch match(CharSequence text, int start);
}
