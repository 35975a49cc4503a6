/*
 * Checked exception that holds only a message string, with no cause attached.
 */
package com.telrivo.exception;

public class FloodException extends Exception{
	
	public FloodException(String msg) {
		super(msg);
	}

}
