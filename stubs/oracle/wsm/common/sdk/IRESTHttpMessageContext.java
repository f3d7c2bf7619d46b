/*
 * Stand-in for the maker's agent SDK (oracle.wsm.common.sdk), not available outside its product:
 * the context of a REST message over HTTP.
 */
package oracle.wsm.common.sdk;

public interface IRESTHttpMessageContext extends IMessageContext
{
  void setServiceURL(String serviceURL);

  void setTransportContext(HttpTransportContext transportContext);
}
