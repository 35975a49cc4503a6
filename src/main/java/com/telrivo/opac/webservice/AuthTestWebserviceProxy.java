/*
 * Wraps a SOAP stub from the service locator so callers can invoke login and getReaderInfo
 * directly on this object. Construction builds the stub, then either pushes a given endpoint
 * address onto it or reads the stub's default address back into _endpoint. setEndpoint later
 * rewrites the address on the live stub. Each remote call rebuilds the stub first if it is still
 * null.
 */
package com.telrivo.opac.webservice;

import java.rmi.RemoteException;
import java.util.HashMap;

public class AuthTestWebserviceProxy implements com.telrivo.opac.webservice.AuthTestWebservice {
    /**
     * Holds the address to apply to the stub; after a successful initialization it matches the
     * stub's own address.
     */
    private String _endpoint = null;
    private com.telrivo.opac.webservice.AuthTestWebservice authTestWebservice = null;

    public AuthTestWebserviceProxy() {
        _initAuthTestWebserviceProxy();
    }

    public AuthTestWebserviceProxy(String endpoint) {
        _endpoint = endpoint;
        _initAuthTestWebserviceProxy();
    }

    /**
     * A ServiceException from the locator is swallowed, and the locator returns null on an
     * AxisFault, so authTestWebservice can stay null here and the next call retries
     * initialization.
     */
    private void _initAuthTestWebserviceProxy() {
        try {
            authTestWebservice = (new com.telrivo.opac.webservice.AuthTestWebserviceServiceLocator()).getAuthTestWebservicePort();
            if (authTestWebservice != null) {
                if (_endpoint != null) {
                    ((javax.xml.rpc.Stub) authTestWebservice)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
                } else {
                    // No address was given, so record the stub's built-in address and let
                    // getEndpoint report what is actually used.
                    _endpoint = (String) ((javax.xml.rpc.Stub) authTestWebservice)._getProperty("javax.xml.rpc.service.endpoint.address");
                }
            }

        } catch (javax.xml.rpc.ServiceException serviceException) {
        }
    }

    public String getEndpoint() {
        return _endpoint;
    }

    /**
     * Only affects a stub that already exists; otherwise the stored address is applied when
     * initialization next runs, because the init path uses a non-null _endpoint.
     */
    public void setEndpoint(String endpoint) {
        _endpoint = endpoint;
        if (authTestWebservice != null) {
            ((javax.xml.rpc.Stub) authTestWebservice)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        }
    }

    public com.telrivo.opac.webservice.AuthTestWebservice getAuthTestWebservice() {
        if (authTestWebservice == null) {
            _initAuthTestWebserviceProxy();
        }
        return authTestWebservice;
    }

    @Override
    @SuppressWarnings("rawtypes")
	public HashMap login(String loginName, String password) throws RemoteException {
        if (authTestWebservice == null) {
            _initAuthTestWebserviceProxy();
        }
        return authTestWebservice.login(loginName, password);
    }
    
	@Override
	@SuppressWarnings("rawtypes")
	public HashMap getReaderInfo(String readerId) throws RemoteException {
        if (authTestWebservice == null) {
            _initAuthTestWebserviceProxy();
        }
        return authTestWebservice.getReaderInfo(readerId);
    }
}
