/*
 * A checked exception that carries only a message, which it passes to Exception.
 */
package com.pridalor.nm.model.message;

public class ReportMessageException extends Exception {
	private static final long serialVersionUID = 11L;

	public ReportMessageException(String _message) {
		super(_message);
	}
}
