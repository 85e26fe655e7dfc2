package com.pridalor.nm.view;

/**
 * Reads a route from a directions source.
 */
public interface Parser {
	/**
	 * GoogleParser returns an empty Route on any failure.
	 */
	Route parse();
}
