package oracle.wsm.policymanager.bean.rest;

import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * A RESTServiceException indicates a problem processing the REST API request.
 */
public class RESTServiceException extends WebApplicationException {

  private static final long serialVersionUID = -339330063981442247L;

  /**
   * This default is always overwritten by the constructor.
   */
  protected int responseStatusCode = 500;
  protected Map<String,String> errorInfo = null;


  /**
   * Creates a RESTServiceException from a specific status code HttpStatus with
   * additional information to add to response body.
   *
   * @param  statusCode a number indicating a specific failure
   * @param  errorInfo  mapping of additional error information to map to response body
   */
  public RESTServiceException(int statusCode, Map<String,String> errorInfo) {
    // The response is built up front, with errorInfo as the JSON body, so the mapper can return it
    // unchanged.
    super(Response.status(statusCode).entity(errorInfo).type(MediaType.APPLICATION_JSON).build());
    this.responseStatusCode = statusCode;
    this.errorInfo = errorInfo;
  }

  /**
   * Creates a RESTServiceException with status 500.
   * @param  errorInfo  mapping of additional error information to map to response body
   */
  public RESTServiceException(Map<String, String> errorInfo) {
    // Server-side failures that carry no more specific status.
    this(500, errorInfo);
  }

  public int getResponseStatusCode() {
    return responseStatusCode;
  }
  
  public Map<String,String> getErrorInfo() {
    return errorInfo;
  }

}
