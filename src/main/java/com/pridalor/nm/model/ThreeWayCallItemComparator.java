/*
 * Sorts call items by last name, then first name, with case-sensitive compareTo; a null name
 * throws NullPointerException.
 */
package com.pridalor.nm.model;

import java.util.Comparator;

public class ThreeWayCallItemComparator implements Comparator<ThreeWayCallItem> {
	@Override
	public int compare(ThreeWayCallItem lhs, ThreeWayCallItem rhs) {
		if( lhs.lastName.equals( rhs.lastName ) )
			return lhs.firstName.compareTo( rhs.firstName );
		else
			return lhs.lastName.compareTo( rhs.lastName );
	}
}
