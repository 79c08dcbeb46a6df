/*
 * A synchronized FIFO of non-null objects in a circular array: head indexes the next element to
 * dequeue and tail the next free slot, so head == tail means empty and one slot stays unused.
 * enqueue doubles the array when it is full.
 */
package com.ralnerex.util;

import java.util.NoSuchElementException;

public final class ObjectQueue {

    private int head;
    private int tail;
    private Object[] elements;


    public ObjectQueue() {
        this(25);
    }


    public ObjectQueue(int initialCapacity) {
        // Below 2 the ring could hold nothing; capacity 25 holds 24 before growing.
        if (initialCapacity < 2) {
            throw new IllegalArgumentException("initialCapacity should be >= 2");
        }
        elements = new Object[initialCapacity];
    }


    public final synchronized Object dequeue() {
        if (head == tail) {
            throw new NoSuchElementException();
        }

        Object element = elements[head];
        elements[head] = null;
        if (head == elements.length - 1) {
            head = 0;
        } else {
            head++;
        }

        return element;
    }


    public final synchronized void enqueue(Object element) {
        if (element == null) {
            throw new NullPointerException();
        }
        // ring buffer is full: double its size and unwrap the elements to the start
        if (head == (tail + 1) % elements.length) {
            Object[] newArray = new Object[elements.length << 1];
            // Full with tail at the last index forces head to 0, so elements copy straight across
            // and tail stays valid; capacity 4, tail 3 copies 3 elements.
            if (tail == elements.length - 1) {
                System.arraycopy(elements, head, newArray, 0, tail);
            } else {
                System.arraycopy(elements, head, newArray, 0, elements.length - head);
                System.arraycopy(elements, 0, newArray, elements.length - head, tail);
                // Length 4, head 2, tail 1 copies indexes 2 to 3, then index 0, giving tail 4 - 2
                // + 1 = 3.
                tail = elements.length - head + tail;
            }
            head = 0;
            elements = newArray;
        }

        elements[tail] = element;
        if (tail == elements.length - 1) {
            tail = 0;
        } else {
            tail++;
        }
    }


    public final synchronized void clear() {
        head = 0;
        tail = 0;
        for (int i = 0; i < elements.length; i++) {
            elements[i] = null;
        }
    }


    public final synchronized boolean isEmpty() {
        return head == tail;
    }

}
