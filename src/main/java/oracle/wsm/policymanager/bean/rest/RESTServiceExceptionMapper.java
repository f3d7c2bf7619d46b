/*
 * Registered as a JAX-RS provider, so a thrown RESTServiceException is answered with the response
 * it built, including its status and JSON error map.
 */
package oracle.wsm.policymanager.bean.rest;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class RESTServiceExceptionMapper implements ExceptionMapper<RESTServiceException> {

  public Response toResponse(RESTServiceException ex) {
    return ex.getResponse();
  }

}
