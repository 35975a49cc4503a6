/*
 * Checked exception that holds only a message string, with no cause attached.
 */
package com.telrivo.exception;

public class PermissionException extends Exception {
   
	public PermissionException(String msg) {
		super(msg);
	}
	
}
