/*
 * Orders InvitationItem objects newest date first, with undated items placed after all dated ones.
 */
package com.pridalor.nm.model;

import java.util.Comparator;

public class InvitationItemComparator implements Comparator<InvitationItem>{

    @Override
    public int compare(InvitationItem o1, InvitationItem o2) {
        if (o1.date != null && o2.date != null) {
            return o2.date.compareTo(o1.date);
        }
        else if (o1.date == null && o2.date == null) {
            return 0;
        }
        else {
            // Positive when only o1 lacks a date, pushing it later.
            return o1.date == null ? 1 : -1;
        }
    }

}
