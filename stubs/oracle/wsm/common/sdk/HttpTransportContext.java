/*
 * Stand-in for the maker's agent SDK (oracle.wsm.common.sdk), not available outside its product:
 * the HTTP request and response of a message.
 */
package oracle.wsm.common.sdk;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpTransportContext
{
  private final HttpServletRequest request;
  private final HttpServletResponse response;

  public HttpTransportContext(HttpServletRequest request, HttpServletResponse response)
  {
    this.request = request;
    this.response = response;
  }

  public HttpServletRequest getRequest()
  {
    return request;
  }

  public HttpServletResponse getResponse()
  {
    return response;
  }
}
