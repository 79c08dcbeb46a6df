/*
 * Stores symbols over any characters. Each node records its own char, and children sit in an
 * unsorted array that grows by one per new branch, so lookups scan the children one by one.
 * addMatch and match follow the same walk as the fast variant. The difference is that every
 * character is accepted: there is no range check and no character is skipped.
 */
package com.ralnerex.android.emoticons;

/* package private */class TrieSlow extends Trie {

    private static class TrieNode {

        public TrieNode[] children;
        public boolean hit = false;
        /**
         * The character on the edge into this node; it is unused for the root.
         */
        public char c;

        public TrieNode() {
        }

        private TrieNode(char c) {
            this.c = c;
        }

        public void addMatch(String match) {
            addMatch(match, 0);
        }

        public int count(boolean includeLeafs) {
            int count = 0;

            if (children != null) {
                for (TrieNode n : children) {
                    // No null check is needed here, because children arrays are always filled to
                    // their full length as they grow. For example, ":)" and ":(" count 1 without
                    // leaves and 3 with them.
                    if (n.children == null) { // leaf node
                        if (includeLeafs) {
                            count++;
                        }

                    } else {
                        count += n.count(includeLeafs) + 1;
                    }
                }
            }

            return count;
        }

        private void addMatch(String match, int index) {
            char mc = match.charAt(index);
            TrieNode matchNode = null;

            if (children == null) {
                // An empty array on the first add lets the copy below create the first child the
                // same way as later ones.
                children = new TrieNode[0];

            } else {
                // At most one child holds a given char, because a new child is added only when
                // this scan finds none.
                for (TrieNode node : children) {
                    if (node.c == mc) {
                        matchNode = node;
                    }
                }
            }

            if (matchNode == null) { // doesn't exist
                matchNode = new TrieNode(mc);
                // Copies the children into an array one slot longer and appends the new node last.
                TrieNode[] tc = new TrieNode[children.length + 1];
                System.arraycopy(children, 0, tc, 0, children.length);
                children = tc;
                children[children.length - 1] = matchNode;
            }

            if (index == match.length() - 1) { // last
                matchNode.hit = true;

            } else {
                matchNode.addMatch(match, index + 1);
            }
        }
    }

    private final TrieNode rootNode = new TrieNode();

    /**
     * Constructs a new TrieSlow.
     */
    public TrieSlow() {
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

            // Every character is considered here, so unlike the fast variant, a character outside
            // 32 to 127 breaks a partial match instead of being skipped.
            if (currentNode == rootNode) {
                s = i;
            }

            boolean nodeFound = false;
            if (currentNode.children != null) {
                for (TrieNode node : currentNode.children) {
                    if (node.c == c) {
                        currentNode = node;
                        if (currentNode.hit) {
                            hitNode = currentNode;
                            ln = i - s + 1;
                        }
                        nodeFound = true;
                        break;
                    }
                }
            }

            // A hit passed earlier ends the search. Otherwise the walk restarts at the root and
            // resumes at s + 1. For example, ":)" in "::)" fails at the second ':', restarts, and
            // matches at position 1 with length 2.
            if (!nodeFound) {
                if (hitNode != null) {
                    // we stopped somewhere in the tree, but passed a hitnode, which should indicate something found
                    break;
                }
                // reset when at top
                currentNode = rootNode;
                i = s;
            }
        }

        return hitNode != null ? new TrieMatch(s, ln) : null;
    }
}
