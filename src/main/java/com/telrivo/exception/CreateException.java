/*
 * Checked exception that holds only a message string, with no cause attached.
 */
package com.telrivo.exception;

public class CreateException extends Exception {

	public CreateException(String msg) {
		super(msg);
	}

}
