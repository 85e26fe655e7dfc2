/*
 * Serializable member record. The copy constructor is shallow, so the copy shares the
 * interestTypes list and both Calendar objects with the source, and a change to one of them shows
 * in both.
 */
package com.pridalor.nm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class MemberItem implements Serializable {
	/**
	 * A fixed UID keeps serialized members readable as long as the class's fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

    public ArrayList<String> interestTypes = null;
    public Calendar joinDate = null;
    public String memberHistoryText = null;
    public String telephone = null;
    public String email = null;
    public String notes = null;
    public Calendar reminderScheduleDateTime = null;
    public int memberId;
    public String firstName;
    public String lastName;
    public String language;
    public int role;

    public MemberItem() {}

    public MemberItem( MemberItem mi ) {
        this.interestTypes = mi.interestTypes;
        this.joinDate = mi.joinDate;
        this.memberHistoryText = mi.memberHistoryText;
        this.telephone = mi.telephone;
        this.email = mi.email;
        this.notes = mi.notes;
        this.reminderScheduleDateTime = mi.reminderScheduleDateTime;
        this.memberId = mi.memberId;
        this.firstName = mi.firstName;
        this.lastName = mi.lastName;
        this.role = mi.role;
    }
}
