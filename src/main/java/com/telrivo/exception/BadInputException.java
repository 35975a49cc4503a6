/*
 * Checked exception that holds only a message string, with no cause attached.
 */
package com.telrivo.exception;

public class BadInputException extends Exception {
	
	public BadInputException(String msg) {
		super(msg);
	}
	
}
