/*
 * Sends login and getReaderInfo as SOAP requests through Apache Axis and returns each reply as a
 * HashMap. Each operation method builds a new Call with createCall, adds its string parameters in
 * order, then passes the argument array to invoke, which attaches headers and attachments, sends
 * the request and converts the reply. The endpoint, credentials, timeout, port and properties held
 * by the base Stub are copied onto each Call when it is built, so settings changed on the stub
 * apply to calls created after the change.
 */
package com.telrivo.opac.webservice;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.utils.JavaUtils;

/**
 * Axis client stub for AuthTestWebservicePort: each operation is sent document/literal wrapped to
 * the endpoint the locator gives, in the namespace of the locator's service name.
 */
public class AuthTestWebserviceServiceSoapBindingStub extends org.apache.axis.client.Stub implements AuthTestWebservice {

    public AuthTestWebserviceServiceSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // service must be able to report a service name, because createCall takes the operation
        // namespace from it.
        super.service = service;
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Builds a Call for the operation with the stub's endpoint, port, timeout, credentials and
     * properties.
     */
    private Call createCall(String operationName) throws RemoteException {
        try {
            Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            // Every cached property is copied onto each new Call.
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            // Wrapped style with literal use and no encoding style sends parameters as plain child
            // elements of the operation element, with an empty SOAPAction header.
            _call.setOperationStyle(Style.WRAPPED);
            _call.setOperationUse(Use.LITERAL);
            _call.setUseSOAPAction(true);
            _call.setSOAPActionURI("");
            _call.setEncodingStyle(null);
            // Operation names are qualified by the namespace of the service's own name.
            _call.setOperationName(new QName(super.service.getServiceName().getNamespaceURI(), operationName));
            // The reply element named "return" is read as a SOAP map into a HashMap.
            _call.setReturnType(Constants.SOAP_MAP, HashMap.class);
            _call.setReturnQName(new QName("", "return"));
            return _call;
        } catch (Throwable _t) {
            // Any failure while building the Call, even a runtime exception, is wrapped in an
            // AxisFault, which is a RemoteException.
            throw new AxisFault("Failure trying to get the Call object", _t);
        }
    }

    private HashMap invoke(Call _call, Object[] params) throws RemoteException {
        setRequestHeaders(_call);
        setAttachments(_call);
        Object _resp = _call.invoke(params);
        // Axis can return a fault as a RemoteException object instead of throwing it, so it is
        // rethrown here.
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        }
        // Reply attachments are read back onto the stub only after a call that did not fail.
        extractAttachments(_call);
        try {
            return (HashMap) _resp;
        } catch (ClassCastException _exception) {
            // A reply of another type is passed through JavaUtils.convert to get a HashMap.
            return (HashMap) JavaUtils.convert(_resp, HashMap.class);
        }
    }

    public HashMap login(String loginName, String password) throws RemoteException {
        Call _call = createCall("login");
        // Parameters are unqualified arg0 and arg1, and their order must match the argument array
        // passed to invoke.
        _call.addParameter(new QName("", "arg0"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        _call.addParameter(new QName("", "arg1"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        return invoke(_call, new Object[] {loginName, password});
    }

    public HashMap getReaderInfo(String readerId) throws RemoteException {
        Call _call = createCall("getReaderInfo");
        _call.addParameter(new QName("", "arg0"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        return invoke(_call, new Object[] {readerId});
    }

}
