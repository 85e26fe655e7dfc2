/*
 * Phone number with its description, both null until set.
 */
package com.pridalor.nm.model;

public class Telephone {
	public String description = null;
	public String number = null; 
}
