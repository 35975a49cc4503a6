/*
 * Checked exception that holds only a message string, with no cause attached.
 */
package com.telrivo.exception;

public class InterceptorException extends Exception {

	public InterceptorException(String msg) {
		super(msg);
	}

}
