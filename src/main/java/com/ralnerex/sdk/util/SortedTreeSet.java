package com.ralnerex.sdk.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Elements kept in the order of a comparator. Unlike java.util.TreeSet it keeps elements that
 * compare equal (after the ones already there) and removes by equals, so an element whose sort key
 * changed after insertion can still be removed. Not synchronized; the contact tree locks around it.
 */
public final class SortedTreeSet<T> implements Iterable<T> {

    private final Comparator<? super T> comparator;
    private final List<T> elements = new ArrayList<T>();

    public SortedTreeSet(final Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    /**
     * Inserts after the last element that does not compare greater. Always returns true.
     */
    public boolean add(final T element) {
        int low = 0;
        int high = elements.size();
        while (low < high) {
            final int mid = (low + high) >>> 1;
            if (comparator.compare(elements.get(mid), element) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        elements.add(low, element);
        return true;
    }

    public boolean remove(final T element) {
        return elements.remove(element);
    }

    public void clear() {
        elements.clear();
    }

    public int size() {
        return elements.size();
    }

    /**
     * Appends the elements, in order, to the given list.
     */
    public void copyTo(final List<? super T> target) {
        target.addAll(elements);
    }

    @Override
    public Iterator<T> iterator() {
        return elements.iterator();
    }
}
