/*
 * Checked exception that holds only a message string, with no cause attached.
 */
package com.telrivo.exception;

public class MissingURLMapEntryException extends Exception {

	public MissingURLMapEntryException(String msg) {
		super(msg);
	}

}
