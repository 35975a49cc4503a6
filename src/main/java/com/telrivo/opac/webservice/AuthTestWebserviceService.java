/*
 * JAX-RPC service contract for the auth port: reports the default port address and returns a stub
 * for it, optionally at an explicit URL.
 */
package com.telrivo.opac.webservice;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface AuthTestWebserviceService extends Service {
	String getAuthTestWebservicePortAddress();
	AuthTestWebservice getAuthTestWebservicePort() throws ServiceException;
	AuthTestWebservice getAuthTestWebservicePort(URL portAddress) throws ServiceException;
}
