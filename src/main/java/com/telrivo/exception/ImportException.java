/*
 * Checked exception that can wrap another Exception in its own field. getMessage adds the wrapped
 * message after " Detail: ", and toString returns the wrapped exception's text when there is one.
 */
package com.telrivo.exception;

public class ImportException  extends Exception { 
	/**
	 * Kept apart from Throwable's cause, so getCause() stays null and printed stack traces do not
	 * show the wrapped exception.
	 */
	private Exception exception; 
		 
		 public ImportException() { 
		   super(); 
		   exception = null; 
		 } 
		 
		 public ImportException(String message) { 
		   super(message); 
		   exception = null; 
		 } 
		 
		 public ImportException(Exception e) { 
		   super(); 
		   exception = e; 
		 } 
		 
		 public ImportException(String message, Exception e) { 
		   super(message); 
		   exception = e; 
		 } 
		 
		 public String getMessage() { 
		   String message = super.getMessage();
		   if (exception != null) { 
		     message += " Detail: " + exception.getMessage(); 
		   } 
		   return message; 
		 } 
		 
		 public Exception getException() { 
		   return exception; 
		 } 
		 
		 /**
		  * When an exception is wrapped, the text shows that exception's class and message, not
		  * ImportException's.
		  */
		 public String toString() { 
		   if (exception != null) { 
		     return exception.toString(); 
		   } else { 
		     return super.toString(); 
		   } 
		 } 
		 			
	}
