/*
 * Stores symbols made of printable ASCII characters 32 to 127. Each node keeps a 96-slot child
 * array indexed by character minus 32, so each step is one array lookup. addMatch builds a path
 * for each symbol and flags its final node as a hit. match walks the text from a start index and
 * returns the first match it finds, preferring the longest symbol that shares its start.
 */
package com.ralnerex.android.emoticons;

/* package private */class TrieFast extends Trie {

    private static class TrieNode {

        public TrieNode[] children;
        /**
         * Marks that a symbol ends at this node; nodes on the way to longer symbols can be hits as
         * well.
         */
        public boolean hit = false;

        public TrieNode() {
        }

        public void addMatch(String match) {
            addMatch(match, 0);
        }

        /**
         * Counts the nodes below this one, excluding itself, and counts leaves only when
         * includeLeafs is set. For example, ":)" and ":(" give 1 without leaves and 3 with them.
         */
        public int count(boolean includeLeafs) {
            int count = 0;

            if (children != null) {
                for (TrieNode n : children) {
                    if (n != null) {
                        if (n.children == null) { // leaf node
                            if (includeLeafs) {
                                count++;
                            }

                        } else {
                            count += n.count(includeLeafs) + 1;
                        }
                    }
                }
            }

            return count;
        }

        private void addMatch(String match, int index) {
            char mc = match.charAt(index);
            // performance improvement:
            // we know that we're going to use this implementation for input with only some ASCII chars
            if (mc >= 32 && mc <= 127) {

                if (children == null) {
                    children = new TrieNode[96];
                }

                TrieNode matchNode = children[mc - 32];
                if (matchNode == null) {
                    matchNode = new TrieNode();
                    children[mc - 32] = matchNode;
                }

                if (index == match.length() - 1) { // last
                    matchNode.hit = true;

                } else {
                    matchNode.addMatch(match, index + 1);
                }

            } else {
                // Rejecting the character keeps c - 32 inside the 96-slot array. Nodes already
                // created for earlier characters of the same symbol stay in the tree.
                throw new IllegalArgumentException("The fast Trie implementation only accepts input with ASCII values >= 32 and <= 127");
            }
        }
    }

    private final TrieNode rootNode = new TrieNode();

    /**
     * Constructs a new TrieFast.
     */
    public TrieFast() {
    }

    /**
     * @see com.ralnerex.android.emoticons.Trie#addMatch(java.lang.String)
     */
    @Override
    public void addMatch(String match) {
        rootNode.addMatch(match);
    }

    /**
     * @see com.ralnerex.android.emoticons.Trie#count(boolean)
     */
    @Override
    public int count(boolean includeLeafs) {
        return rootNode.count(includeLeafs);
    }

    /**
     * @see com.ralnerex.android.emoticons.Trie#match(java.lang.CharSequence, int)
     */
    @Override
    protected TrieMatch match(CharSequence text, int find) {
        TrieNode currentNode = rootNode;

        int s = -1, ln = 0;
        TrieNode hitNode = null;

        for (int i = find, ml = text.length(); i < ml; i++) {
            char c = text.charAt(i);

            // Characters outside the range are stepped over without resetting the walk. They
            // neither advance nor break a partial match, but they still count in the match length.
            if (c >= 32 && c <= 127) { // performance improvement:
                // characters outside this range are skipped

                if (currentNode == rootNode) {
                    s = i;
                }

                boolean nodeFound = false;
                if (currentNode.children != null) {
                    TrieNode node = currentNode.children[c - 32];
                    if (node != null) {
                        currentNode = node;
                        if (currentNode.hit) {
                            hitNode = currentNode;
                            ln = i - s + 1;
                        }
                        nodeFound = true;
                    }
                }

                if (!nodeFound) {
                    // After a mismatch, an earlier hit on this path ends the search with the
                    // longest symbol seen; for example, ":-)" in "a :-) b" returns (2, 3).
                    if (hitNode != null) {
                        // we stopped somewhere in the tree, but passed a hitnode, which should indicate something found
                        break;
                    }
                    // reset when at top
                    currentNode = rootNode;
                    // With no hit, the walk restarts at the root, and the loop's increment resumes
                    // scanning at s + 1.
                    i = s;
                }
            }
        }

        return hitNode != null ? new TrieMatch(s, ln) : null;
    }
}
