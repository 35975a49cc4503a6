/*
 * Checked exception that holds only a message string, with no cause attached.
 */
package com.telrivo.exception;

public class AssertionException extends Exception {
   
	public AssertionException(String msg) {
		super(msg);
	}
	
}
