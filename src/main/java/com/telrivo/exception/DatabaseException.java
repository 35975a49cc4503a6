/*
 * Checked exception that holds only a message string, with no cause attached.
 */
package com.telrivo.exception;

public class DatabaseException extends Exception {
	
	public DatabaseException(String msg) {
		super(msg);
	}
	
}
