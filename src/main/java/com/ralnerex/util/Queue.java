package com.ralnerex.util;

import java.util.NoSuchElementException;

/**
 * The Queue class implements a FIFO queue in an array.
 */
public final class Queue {

    /**
     * The queue holds one element fewer than the array length, because one slot always stays
     * empty.
     */
    private static final int DEFAULT_INITIAL_CAPACITY = 25;

    /**
     * The head of the array
     */
    private int head;

    /**
     * The tail of the array
     */
    private int tail;

    /**
     * The elements of the array (well, they will be if there are any)
     */
    private Object[] contents;

    /**
     * Constructs a Queue with initialCapacity elements of storage.
     * As the queue fills up, it will grow as needed.
     */
    public Queue(final int initialCapacity) {
        // At least 2, so that one slot can stay empty and one element still fits.
        if (initialCapacity < 2) {
            throw new IllegalArgumentException("initialCapacity should be >= 2");
        }

        contents = new Object[initialCapacity];
    }

    /**
     * Creates a Queue with storage for DEFAULT_INITIAL_CAPACITY elements.
     */
    public Queue() {
        this(DEFAULT_INITIAL_CAPACITY);
    }

    /**
     * Adds the specified Object to the tail of the Queue.
     */
    public synchronized void add(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
        // Grows before writing, so tail never lands on head. That position would read as empty.
        ensureCapacity();
        contents[tail] = object;
        if (tail == contents.length - 1) {
            tail = 0;
        } else {
            tail++;
        }
    }

    /**
     * Adds the specified Object to the head of the Queue as the next object to be removed. To add an object to the tail of the Queue use add.
     */
    public synchronized void addAtHead(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
        ensureCapacity();
        // Steps back one slot and wraps from index 0 to the last index.
        head--;
        if (head < 0) {
            head = (contents.length + head);
        }
        contents[head] = object;
    }

    /**
     * Removes and returns the head of the Queue.
     */
    public synchronized Object remove() {
        if (head == tail) {
            throw new NoSuchElementException();
        }
        Object object = contents[head];
        contents[head] = null;
        if (head == contents.length - 1) {
            head = 0;
        } else {
            head++;
        }
        return object;
    }

    /**
     * Removes and returns the tail of the Queue.
     */
    public synchronized Object removeTail() {
        if (head == tail) {
            throw new NoSuchElementException();
        }
        // Moves tail back to the last written slot, wrapping from 0 to the end.
        tail--;
        if (tail < 0) {
            tail = (contents.length + tail);
        }
        Object object = contents[tail];
        contents[tail] = null;
        return object;
    }

    /**
     * Returns the head of the Queue.
     */
    public synchronized Object head() {
        if (head == tail) {
            throw new NoSuchElementException();
        }
        return contents[head];
    }

    /**
     * Removes all objects from the Queue.
     */
    public synchronized void clear() {
        head = 0;
        tail = 0;
        for (int i = 0; i < contents.length; i++) {
            contents[i] = null;
        }
    }

    /**
     * Returns the current size of the Queue.
     */
    public synchronized int size() {
        // Adds the array length back when the queue wraps. For example, length 8, head 6 and tail
        // 2 give -4 + 8 = 4 elements.
        int size = tail - head;
        if (size < 0) {
            size = contents.length + size;
        }
        return size;
    }

    /**
     * Returns true if the queue is empty, false otherwise.
     */
    public synchronized boolean isEmpty() {
        return head == tail;
    }

    /**
     * Ensures that the end of the Queue has not been reached. If it has, the capacity is doubled.
     */
    private void ensureCapacity() {
        // The queue is full when advancing tail would land on head.
        if (head == (tail + 1) % contents.length) {
            Object[] newContents = new Object[contents.length * 2];
            // With head at 0 and tail at the last index, the tail elements already start at 0 in
            // the new array and tail keeps its value.
            if (tail == contents.length - 1) {
                // If tail has not wrapped, we can simply copy up to tail into the new array
                System.arraycopy(contents, head, newContents, 0, tail);
            } else {
                // Copies head to the end of the array, then 0 up to tail, so the elements start at
                // index 0. For example, length 4, head 2 and tail 1 copy 2 + 1 elements, and tail
                // becomes 3.
                System.arraycopy(contents, head, newContents, 0, contents.length - head);
                System.arraycopy(contents, 0, newContents, contents.length - head, tail);
                tail = contents.length - head + tail;
            }
            head = 0;
            contents = newContents;
        }
    }
}
