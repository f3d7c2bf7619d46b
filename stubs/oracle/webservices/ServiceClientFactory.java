/*
 * Stand-in for the maker's web services library (oracle.webservices), not available outside its product:
 * a JAX-WS client factory over a real javax.xml.ws.Service.
 */
package oracle.webservices;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;

public class ServiceClientFactory
{
  private final Service service;

  /**
   * Creates the service from its WSDL (read now); features and configuration are not used.
   * @throws WebServiceException if the WSDL cannot be read, naming the root cause
   */
  public ServiceClientFactory(URL wsdlURL, QName serviceName, Object features, Object config,
                              Class<? extends Service> serviceClass)
  {
    try {
      service = Service.create(wsdlURL, serviceName);
    } catch (WebServiceException e) {
      Throwable cause = e;
      while (cause.getCause() != null) {
        cause = cause.getCause();
      }
      throw new WebServiceException("Cannot create " + serviceName + " from " + wsdlURL + ": " + cause, e);
    }
  }

  public <T> Dispatch<T> createDispatch(QName portName, Class<T> type, Service.Mode mode)
  {
    return service.createDispatch(portName, type, mode);
  }
}
