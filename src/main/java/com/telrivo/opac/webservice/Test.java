/*
 * Constructs the proxy once, which builds its stub; any exception is ignored.
 */
package com.telrivo.opac.webservice;

public class Test {
	public static void main(String[] args) {
		
		try {
			AuthTestWebservice authTestWebservice = new AuthTestWebserviceProxy();
		} catch (Exception e) {
		}
	}
}
