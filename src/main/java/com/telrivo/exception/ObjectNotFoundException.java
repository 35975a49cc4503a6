/*
 * Checked exception that holds only a message string, with no cause attached.
 */
package com.telrivo.exception;

public class ObjectNotFoundException extends Exception {
   
	public ObjectNotFoundException(String msg) {
		super(msg);
	}
	
}
