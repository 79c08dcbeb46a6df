/*
 * One node of a character trie: children keyed by char code, created on first use, and a flag
 * marking where a whole word ends.
 */
package com.ralnerex.android.commons.trie;

import android.util.SparseArray;

final class TrieNode {

    public SparseArray<TrieNode> children;
    public boolean endOfWord = false;

    public TrieNode() {
    }

    /**
     * Walks from pos, reusing or adding one child per character, so adding "car" after "cat"
     * reuses the c and a nodes. An empty word makes charAt throw.
     */
    private void insert(final String word, final int pos) {
        TrieNode current = this;
        for (int i = pos;; ++i) {
            final char c = word.charAt(i);
            if (current.children == null) {
                current.children = new SparseArray<TrieNode>();
            }
            TrieNode child = current.children.get(c);
            if (child == null) {
                child = new TrieNode();
                current.children.put(c, child);
            }
            current = child;
            if (i == word.length() - 1) {
                current.endOfWord = true;
                break;
            }
        }
    }

    public final void add(final String word) {
        insert(word, 0);
    }
}
