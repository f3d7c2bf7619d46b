/*
 * Stand-in for the maker's agent SDK (oracle.wsm.common.sdk), not available outside its product:
 * the context of a REST message over HTTP.
 */
package oracle.wsm.common.sdk;

public class RESTHttpMessageContext implements IRESTHttpMessageContext
{
  private String serviceURL;
  private HttpTransportContext transportContext;
  private STAGE stage;

  @Override
  public void setServiceURL(String serviceURL)
  {
    this.serviceURL = serviceURL;
  }

  public String getServiceURL()
  {
    return serviceURL;
  }

  @Override
  public void setTransportContext(HttpTransportContext transportContext)
  {
    this.transportContext = transportContext;
  }

  public HttpTransportContext getTransportContext()
  {
    return transportContext;
  }

  @Override
  public void setStage(STAGE stage)
  {
    this.stage = stage;
  }

  @Override
  public STAGE getStage()
  {
    return stage;
  }
}
