/*
 * Axis client service that builds SOAP binding stubs for a single auth port. The port address and
 * port name are mutable fields read at stub creation time, so changing them only affects stubs
 * made afterwards. getAuthTestWebservicePort() parses the stored address and delegates to the URL
 * overload. The generic getPort methods take an interface or a port QName and route to the same
 * stub construction. The proxy class uses the no-argument path and then overrides the address on
 * the returned stub.
 */
package com.telrivo.opac.webservice;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;

public class AuthTestWebserviceServiceLocator extends org.apache.axis.client.Service implements com.telrivo.opac.webservice.AuthTestWebserviceService {

  public AuthTestWebserviceServiceLocator() {
  }


  public AuthTestWebserviceServiceLocator(EngineConfiguration config) {
      super(config);
  }

  public AuthTestWebserviceServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
      super(wsdlLoc, sName);
  }

  /**
   * Default address for the no-argument port getter and getPort(Class);
   * setAuthTestWebservicePortEndpointAddress and setEndpointAddress replace it.
   */
  private String AuthTestWebservicePort_address = "http://opac.example:8080/opac/webservice/authTestWebservice";

  public String getAuthTestWebservicePortAddress() {
      return AuthTestWebservicePort_address;
  }


  private String AuthTestWebservicePortWSDDServiceName = "AuthTestWebservicePort";

  public String getAuthTestWebservicePortWSDDServiceName() {
      return AuthTestWebservicePortWSDDServiceName;
  }

  public void setAuthTestWebservicePortWSDDServiceName(String name) {
      AuthTestWebservicePortWSDDServiceName = name;
  }

  /**
   * A malformed stored address surfaces here as a ServiceException, before any stub is built.
   */
  public AuthTestWebservice getAuthTestWebservicePort() throws ServiceException {
     URL endpoint;
      try {
          endpoint = new URL(AuthTestWebservicePort_address);
      }
      catch (MalformedURLException e) {
          throw new ServiceException(e);
      }
      return getAuthTestWebservicePort(endpoint);
  }

  /**
   * An AxisFault while building the stub yields null rather than an exception, so callers must
   * check the result, as the proxy does.
   */
  public AuthTestWebservice getAuthTestWebservicePort(URL portAddress) throws ServiceException {
      try {
          AuthTestWebserviceServiceSoapBindingStub _stub = new AuthTestWebserviceServiceSoapBindingStub(portAddress, this);
          _stub.setPortName(getAuthTestWebservicePortWSDDServiceName());
          return _stub;
      }
      catch (org.apache.axis.AxisFault e) {
          return null;
      }
  }

  public void setAuthTestWebservicePortEndpointAddress(String address) {
      AuthTestWebservicePort_address = address;
  }


  /**
   * For the given interface, get the stub implementation.
   * If this service has no port for the given interface,
   * then ServiceException is thrown.
   */
  public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
      try {
          // Accepts the auth interface or any subtype of it; a null class makes isAssignableFrom
          // throw, and the catch below converts that into a ServiceException.
          if (com.telrivo.opac.webservice.AuthTestWebservice.class.isAssignableFrom(serviceEndpointInterface)) {
              AuthTestWebserviceServiceSoapBindingStub _stub = new AuthTestWebserviceServiceSoapBindingStub(new URL(AuthTestWebservicePort_address), this);
              _stub.setPortName(getAuthTestWebservicePortWSDDServiceName());
              return _stub;
          }
      }
      catch (Throwable t) {
          // Every failure, including a malformed address, reaches the caller only as a
          // ServiceException.
          throw new ServiceException(t);
      }
      // Reached when the class is neither the auth interface nor a subtype of it.
      throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
  }

  /**
   * For the given interface, get the stub implementation.
   * If this service has no port for the given interface,
   * then ServiceException is thrown.
   */
  public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
      if (portName == null) {
          return getPort(serviceEndpointInterface);
      }
      String inputPortName = portName.getLocalPart();
      // Only the local part is compared, so the QName's namespace is ignored.
      if ("AuthTestWebservicePort".equals(inputPortName)) {
          return getAuthTestWebservicePort();
      }
      else  {
          // Any other port name still gets an auth stub if the interface matches; the stub is then
          // relabelled with the requested QName.
          Remote _stub = getPort(serviceEndpointInterface);
          ((org.apache.axis.client.Stub) _stub).setPortName(portName);
          return _stub;
      }
  }

  public QName getServiceName() {
      // Fixed service QName; getPorts reports its single port under the same namespace.
      return new QName("http://webservice.opac.interlib.com/", "AuthTestWebserviceService");
  }

  private HashSet ports = null;

  public Iterator getPorts() {
      // The set is built lazily on the first call and reused afterwards; it always holds exactly
      // one QName.
      if (ports == null) {
          ports = new HashSet();
          ports.add(new QName("http://webservice.opac.interlib.com/", "AuthTestWebservicePort"));
      }
      return ports.iterator();
  }

  /**
  * Set the endpoint address for the specified port name.
  */
  public void setEndpointAddress(String portName, String address) throws ServiceException {
      // Only the one known port name is accepted; any other name, including null, throws.
      if ("AuthTestWebservicePort".equals(portName)) {
          setAuthTestWebservicePortEndpointAddress(address);
      }
      else
      { // Unknown Port Name
          throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
      }
  }

  /**
  * Set the endpoint address for the specified port name.
  */
  public void setEndpointAddress(QName portName, String address) throws ServiceException {
      // Delegates with the local part only, so a null QName throws NullPointerException here.
      setEndpointAddress(portName.getLocalPart(), address);
  }

}
