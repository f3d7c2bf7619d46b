/*
 * Converts any exception caught by a REST resource into a RESTServiceException, whose status and
 * JSON error map describe the failure, and logs it as severe. The resources throw the result, and
 * RESTServiceExceptionMapper returns its prebuilt response.
 */
package oracle.wsm.policymanager.bean.rest;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBException;

import oracle.wsm.policymanager.logging.PMMessageLogger;

public class RESTUtil {
  private static final String CLASSNAME = RESTUtil.class.getName();
  private static final Logger LOGGER = Logger.getLogger( CLASSNAME);
  /**
   * Create RESTServiceException from the exception
   *
   * @param e       : Exception from which RestServiceException will be generated
   * @param uriInfo : UriInfo to get resource information
   * @return : RestServiceException converted from regular exception
   */
  public static RESTServiceException createRESTServiceException(Exception e, UriInfo uriInfo) {

    LOGGER.entering(CLASSNAME, "createRESTServiceException", new Object[]{e, uriInfo});

    Map<String, String> errorInfo = new HashMap<String, String>();
    // Malformed-input exceptions map to 400 and everything else maps to 500. For example, a
    // ParseException at offset 7 gives status 400 with the offset entry "7".
    int responseStatusCode;
    if (e instanceof URISyntaxException) {
      responseStatusCode = 400;
      errorInfo.put ("rest.errorinfo.key.urisyntax.exception,input",
                     ((URISyntaxException)e).getInput());
      errorInfo.put ("rest.errorinfo.key.urisyntax.exception,reason",
                     ((URISyntaxException)e).getReason());
      // URISyntaxException reports -1 when the position is unknown, so the index entry is added
      // only for a real position.
      if (((URISyntaxException)e).getIndex() > -1) {
        errorInfo.put("rest.errorinfo.key.urisyntax.exception,index",
                      String.valueOf(((URISyntaxException)e).getIndex()));
      }
    } else if (e instanceof ParseException) {
      responseStatusCode = 400;
      errorInfo.put ("rest.errorinfo.key.parse.exception.offset",
                     String.valueOf(((ParseException)e).getErrorOffset()));
    } else if (e instanceof JAXBException) {
      responseStatusCode = 400;
    } else {
      responseStatusCode = 500;
    }

    // Message, simple class name and request path are added for every status; a null message is
    // stored as a null value in the HashMap.
    errorInfo.put("rest.errorinfo.key.error.message", e.getMessage());
    errorInfo.put("rest.errorinfo.key.exception.type", e.getClass().getSimpleName());
    errorInfo.put("rest.errorinfo.key.resource.path", uriInfo.getPath());

    // Built with the final status and the map, so the HTTP status and the body that the client
    // receives come from this one object.
    RESTServiceException restExp = new RESTServiceException(responseStatusCode, errorInfo);
    PMMessageLogger.severeRESTServiceException(responseStatusCode, e.getMessage(),
                                               e.getClass().getSimpleName(), uriInfo.getPath());
    LOGGER.exiting(CLASSNAME, "createRESTServiceException", restExp);

    return restExp;
  }
}
