package oracle.wsm.policymanager.bean.rest;

import java.util.Date;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import oracle.wsm.policymanager.RESTConstants;
import oracle.wsm.policymanager.bean.AbstractBean;

/**
 * <p>Class RepositoryREST Defines the operations to query a
 * repository for the current repository state.
 */
@Path("/repository")
@SuppressWarnings("restriction")
public class RepositoryREST extends AbstractBean implements RESTConstants.RepositoryREST{

  private static final String RR_CLASSNAME = RepositoryREST.class.getName();
  private static final Logger LOGGER = Logger.getLogger( RR_CLASSNAME);

  /**
   * Public no-argument constructor.
   */
  public RepositoryREST() {
    // The class name and logger are handed to AbstractBean for its own tracing.
    super( RR_CLASSNAME, LOGGER);
  }

  /**
   * Retrieves the timestamp of when the repository was last
   * changed.
   * @param uriInfo     The current Uniform Resource Identifier 
   *                    information.
   * @return Response   A 200 response containing the timestamp
   *                    of the last change.
   * @exception  RESTServiceException  when runtime error occurs
   */
  @GET
  @Path("/timestamp")
  public Response getWriteTimestamp(
    @Context
      UriInfo uriInfo) {

    LOGGER.entering( RR_CLASSNAME, "getWriteTimestamp", uriInfo);

    Date result = null;
    Response resp = null;
    try
    {
      result = super.getWriteTimestamp();
      // The Date is serialised by the JSON provider in use, so its wire format comes from that
      // provider.
      resp = Response.ok(result, MediaType.APPLICATION_JSON).build();
    }
    catch (Exception e)
    {
      // A failure throws here, so no timestamp is returned; the status comes from RESTUtil.
      throw RESTUtil.createRESTServiceException(e, uriInfo);
    }
    finally
    {
      // On failure resp is still null, so the exit trace records null.
      LOGGER.exiting( RR_CLASSNAME, "getWriteTimestamp", resp);
    }

    return resp;
   }

  /**
   * Determines if the repository supports transactionality.
   *
   * @param uriInfo     The current Uniform Resource Identifier information.
   * @return Response   A 200 response containing the boolean result.
   */

  @GET
  @Path("/transactionality")
  public Response isTransactionalitySupported(
    @Context
      UriInfo uriInfo) {

    LOGGER.entering( RR_CLASSNAME, "isTransactionalitySupported", uriInfo);

    boolean result = false;
    Response resp = null;
    try
    {
      result = super.isTransactionalitySupported();
      // The result is boxed because a response entity must be an object. The initial false is
      // never returned, since a failure throws instead.
      resp = Response.ok(Boolean.valueOf(result), MediaType.APPLICATION_JSON).build();
    }
    catch (Exception e)
    {
      throw RESTUtil.createRESTServiceException(e, uriInfo);
    }
    finally
    {
      LOGGER.exiting( RR_CLASSNAME, "isTransactionalitySupported", resp);
    }

    return resp;
  }

  /**
   * Determines if the repository supports versioning.
   *
   * @param uriInfo     The current Uniform Resource Identifier information.
   * @return Response   A 200 response containing the boolean result.
   */

  @GET
  @Path("/versioning")
  public Response isVersioningSupported(
    @Context
      UriInfo uriInfo) {

    LOGGER.entering( RR_CLASSNAME, "isVersioningSupported", uriInfo);

    boolean result = false;
    Response resp = null;
    try
    {
      result = super.isVersioningSupported();
      // Boxed for the same reason; a failure throws below instead of returning false.
      resp = Response.ok(Boolean.valueOf(result), MediaType.APPLICATION_JSON).build();
    }
    catch (Exception e)
    {
      throw RESTUtil.createRESTServiceException(e, uriInfo);
    }
    finally
    {
      LOGGER.exiting( RR_CLASSNAME, "isVersioningSupported", resp);
    }
    
    return resp;
  }
}
