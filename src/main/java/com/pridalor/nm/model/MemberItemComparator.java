/*
 * Orders members by last name, then by first name on a tie, using case-sensitive String.compareTo;
 * a null last or first name throws NullPointerException.
 */
package com.pridalor.nm.model;

import java.util.Comparator;

public class MemberItemComparator implements Comparator<MemberItem> {
	public int compare( MemberItem mi1, MemberItem mi2 ) {
		if( mi1.lastName.equals( mi2.lastName ) )
			return mi1.firstName.compareTo( mi2.firstName );
		else
			return mi1.lastName.compareTo( mi2.lastName );
	}
}
