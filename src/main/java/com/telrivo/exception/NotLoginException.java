/*
 * Checked exception that carries only a message.
 */
package com.telrivo.exception;

/**
 * Thrown when a page needs a logged-in admin and the current one is anonymous.
 */
public class NotLoginException extends Exception {

	public NotLoginException(String msg) {
		super(msg);
	}

}
