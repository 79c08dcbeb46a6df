package com.ralnerex.android.commons.trie;

import com.ralnerex.android.commons.text.WordMatch;

final class WordTrieMatcher extends WordMatcher {

    private final TrieNode root = new TrieNode();

    /**
     * Finds the longest word match at or after the given start position.
     *
     * @param text the text to be searched for words
     * @param start the start position
     */
    @Override
    protected final WordMatch matchAt(final CharSequence text, final int start) {
        TrieNode currentNode = root;
        //next position to check for a word = first position for which no valid candidate was found so far
        int pos = start;
        int currentLongest = 0;
        TrieNode lastValidNode = null;
        int bufferStart = -1;
        final int length = text.length();
        while (pos < length) {
            final char c = text.charAt(pos);
            if (currentNode == root) {
                bufferStart = pos;
            }
            boolean foundNext = false;
            TrieNode node = null;
            if (currentNode.children != null) {
                node = currentNode.children.get(c);
            }
            if (node != null) {
                if (node.endOfWord) {
                    lastValidNode = node;
                    currentLongest = pos - bufferStart + 1;
                }
                foundNext = true;
            } else {
                node = currentNode;
            }
            if (!foundNext) {
                if (lastValidNode != null) {
                    return new WordMatch(bufferStart, currentLongest);
                } else {
                    pos = bufferStart;
                    node = root;
                }

            }
            ++pos;
            currentNode = node;
        }

        if (null != lastValidNode) {
            return new WordMatch(bufferStart, currentLongest);
        }

        if (currentNode != root) {
            return matchAt(text, bufferStart + 1);
        }

        return null;
    }

    @Override
    public final void addWord(final String word) {
        root.add(word);
    }
}
