/*
 * Contact person whose single name string is split at its first space into a first and a last
 * name.
 */
package com.pridalor.nm.model;

import java.util.List;

public class Person {
	public String getFirstName() {
		String firstName = null;
		if( name != null ) {
			int firstPos = name.indexOf(" ");
			if( firstPos == -1 )
				firstName = name;
			else
				firstName = name.substring(0, firstPos);
		}
		return firstName;
	}
	
	public String getLastName() {
		String lastName = null;
		if( name != null ) {
			int firstPos = name.indexOf(" ");
			if( firstPos != -1 )
				lastName = name.substring(firstPos, name.length());
		}
		return lastName;
	}
	
	public String name = null;
	public List<Telephone> telephones = null;
	public List<Email> emails = null;
	public List<Address> addresses = null;
}
