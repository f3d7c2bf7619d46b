/*
 * Stand-in for the maker's web services library (oracle.webservices), not available outside its product:
 * a JAX-WS client factory over a real javax.xml.ws.Service.
 */
package oracle.webservices;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;

public class ServiceClientFactory
{
  private final Service service;

  /**
   * Creates the service from its WSDL (read now); features and configuration are not used.
   */
  public ServiceClientFactory(URL wsdlURL, QName serviceName, Object features, Object config,
                              Class<? extends Service> serviceClass)
  {
    service = Service.create(wsdlURL, serviceName);
  }

  public <T> Dispatch<T> createDispatch(QName portName, Class<T> type, Service.Mode mode)
  {
    return service.createDispatch(portName, type, mode);
  }
}
