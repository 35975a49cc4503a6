/*
 * Checked exception that can be built with or without a message and never carries a cause.
 */
package com.telrivo.exception;

public class SearchException extends Exception {
	public SearchException () {
		super();
	}
	
	public SearchException (String message) {
		super(message);
	}
}
