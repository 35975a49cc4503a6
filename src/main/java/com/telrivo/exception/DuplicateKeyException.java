/*
 * Checked exception that holds only a message string, with no cause attached.
 */
package com.telrivo.exception;

public class DuplicateKeyException extends Exception {
	public DuplicateKeyException(String msg) {
		super(msg);
	}
}
