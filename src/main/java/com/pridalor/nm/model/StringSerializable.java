/*
 * Wraps one string in a Serializable holder; getString returns the field as it was set.
 */
package com.pridalor.nm.model;

import java.io.Serializable;

public class StringSerializable implements Serializable {
	private static final long serialVersionUID = 1L;

	public String str;
	
	public StringSerializable(String strArg) {
		str = strArg;
	}
	
    public String getString() {
        return str;
    }
}
