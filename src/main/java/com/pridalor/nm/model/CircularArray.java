package com.pridalor.nm.model;

/**
 * Fixed-size ring of the most recent items; adding to a full ring overwrites the oldest.
 */
public class CircularArray<T> {
    private final Object[] items;
    private int next = 0;
    private int count = 0;

    public CircularArray(int capacity) {
        items = new Object[capacity];
    }

    public boolean find(T item) {
        for (int i = 0; i < count; i++) {
            // Slots below count are the filled ones, and the search order does not matter. item
            // must not be null.
            if (item.equals(items[i])) {
                return true;
            }
        }
        return false;
    }

    public void add(T item) {
        items[next] = item;
        // Wraps to 0 after the last slot, e.g. with capacity 3 the slots fill 0, 1, 2, 0. capacity
        // must be above zero.
        next = (next + 1) % items.length;
        if (count < items.length) {
            count++;
        }
    }
}
