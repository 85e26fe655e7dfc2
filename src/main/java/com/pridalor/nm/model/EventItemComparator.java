/*
 * Orders events oldest first by date: 3000 against 5000 returns -1. Both dates must be non-null.
 */
package com.pridalor.nm.model;

import java.util.Comparator;

public class EventItemComparator implements Comparator<EventItem> {
    public int compare(EventItem arg0, EventItem arg1) {
        return arg0.date.getTimeInMillis() > arg1.date.getTimeInMillis() ? 1
                : arg0.date.getTimeInMillis() < arg1.date.getTimeInMillis() ? -1
                : 0;
    }
}
