/*
 * Checked exception that holds only a message string, with no cause attached.
 */
package com.telrivo.exception;

public class ForeignKeyNotFoundException extends Exception {
	
	public ForeignKeyNotFoundException(String msg) {
		super(msg);
	}
	
}
