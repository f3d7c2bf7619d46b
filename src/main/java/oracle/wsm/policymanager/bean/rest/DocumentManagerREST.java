package oracle.wsm.policymanager.bean.rest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import oracle.wsm.policymanager.RESTConstants;
import oracle.wsm.policymanager.bean.DocumentManagerBean;

/**
 * Provides a REST API implementation over DocumentManagerBean functionality.
 */
@Path("/documents")
@SuppressWarnings("restriction")
public class DocumentManagerREST extends DocumentManagerBean implements RESTConstants.DocMgrREST {

  private static final String DM_CLASSNAME = DocumentManagerREST.class.getName();
  private static final Logger LOGGER = Logger.getLogger( DM_CLASSNAME);

  /**
   * Retrieve the names of the documents in the repository.
   *
   * @param searchExp   A search expression to limit documents returned. This may be null.
   * @param uriInfo     Current Uniform Resource Identifier information
   * @return Response   A 200 response containing the names of the documents in the
   *                    repository which matched the expression
   * @exception  RESTServiceException  when runtime error occurs
   */
  @GET
  @Path("/names")
  public Response retrieveDocumentNames(
    @QueryParam(value="expression")
      String searchExp,
    @Context
      UriInfo uriInfo) {

    // Arguments are traced as passed; searchExp is null when the "expression" parameter is absent.
    LOGGER.entering( DM_CLASSNAME, "retrieveDocumentNames", new Object[] {searchExp, uriInfo});

    Set<String> result = null;
    Response resp = null;
    try
    {
      // searchExp is passed to the bean unchanged, including null, so this endpoint does no
      // filtering or defaulting of its own.
      result = super.retrieveDocumentNames(searchExp);
      resp = Response.ok(result, MediaType.APPLICATION_JSON).build();
    }
    catch (Exception e)
    {
      // Every exception, checked or unchecked, becomes a RESTServiceException whose status
      // RESTUtil picks: 400 for URI syntax, parse and JAXB errors, 500 otherwise. Throwing skips
      // the return below.
      throw RESTUtil.createRESTServiceException(e, uriInfo);
    }
    finally
    {
      // Runs on both paths; after a failure resp is still null, so the exit trace records null.
      LOGGER.exiting( DM_CLASSNAME, "retrieveDocumentNames", resp);
    }

    return resp;
  }


  /**
   * Retrieve the documents in the repository matching the "expression" query parameter
   * (optional); all other query parameters are passed on as flags.
   *
   * @param uriInfo    The current uniform resource identifier information
   * @return Response  A 200 response containing the matching documents.
   * @exception  RESTServiceException  when runtime error occurs
   */
 @GET
  public Response retrieveDocuments(
    @Context
      UriInfo uriInfo) {

    LOGGER.entering( DM_CLASSNAME, "retrieveDocuments", uriInfo);

    // Read from the raw query map rather than through @QueryParam because the same map also feeds
    // the flags. If the parameter repeats, only the first value counts: ?expression=a&expression=b
    // searches for "a".
    String searchExp = uriInfo.getQueryParameters().getFirst("expression");
    if (LOGGER.isLoggable(Level.FINEST))
      LOGGER.log(Level.FINEST, "expression="+searchExp);
    // The flags never contain "expression", so the search expression is not handed to the bean
    // twice.
    Map<String,String> flags = extractQueryParamsToFlags(uriInfo);

    Map<String,String> result = null;
    Response resp = null;
    try
    {
      result = super.retrieveDocuments(searchExp, flags);
      // The map is returned as a JSON object keyed by the map's keys.
      resp = Response.ok(result, MediaType.APPLICATION_JSON).build();
    }
    catch (Exception e)
    {
      throw RESTUtil.createRESTServiceException(e, uriInfo);
    }
    finally
    {
      LOGGER.exiting( DM_CLASSNAME, "retrieveDocuments", resp);
    }

    return resp;
   }


  /**
   * Retrieve the version identifiers of the documents in the repository matching the
   * "expression" query parameter (optional); all other query parameters are passed on
   * as flags. Each document name is mapped to its versions.
   *
   * @param uriInfo     The current Uniform Resource Identifier information.
   * @return Response   A 200 response containing the document names mapped to versions.
   * @exception  RESTServiceException  when runtime error occurs
   */
  @GET
  @Path("/versions")
  public Response retrieveDocumentVersions(
    @Context
      UriInfo uriInfo) {

    LOGGER.entering( DM_CLASSNAME, "retrieveDocumentVersions", uriInfo);

    String searchExp = uriInfo.getQueryParameters().getFirst("expression");
    if (LOGGER.isLoggable(Level.FINEST))
      LOGGER.log(Level.FINEST, "expression="+searchExp);
    Map<String,String> flags = extractQueryParamsToFlags(uriInfo);

    Map<String, Set<String>> result = null;
    Response resp = null;
    try
    {
      result = super.retrieveDocumentVersions(searchExp, flags);
      // Each set of versions becomes a JSON array under its document name.
      resp = Response.ok(result, MediaType.APPLICATION_JSON).build();
    }
    catch (Exception e)
    {
      throw RESTUtil.createRESTServiceException(e, uriInfo);
    }
    finally
    {
      LOGGER.exiting( DM_CLASSNAME, "retrieveDocumentVersions", resp);
    }

    return resp;
  }


  /**
   * Write documents to the repository.
   *
   * @param docType     The type of the documents.
   * @param publishAs   The write mode.
   * @param documents   The documents to write.
   * @param uriInfo     The current Uniform Resource Identifier information.
   * @return Response   A 200 response if the documents were written.
   * @exception  RESTServiceException  when runtime error occurs
   */
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
    public Response writeDocuments(
    @QueryParam(value="type")
      String docType,
    @QueryParam(value="mode")
      String publishAs,
    List<String> documents,
      @Context
      UriInfo uriInfo) {

    LOGGER.entering( DM_CLASSNAME, "writeDocuments", new Object[] {docType, publishAs, documents, uriInfo});

    Response resp = null;
    try
    {
      // The bean takes the write mode last, unlike the order of the query parameters above.
      super.writeDocuments(docType, documents, publishAs);
      resp = Response.ok().build();
    }
    catch (Exception e)
    {
      throw RESTUtil.createRESTServiceException(e, uriInfo);
    }
    finally
    {
      LOGGER.exiting( DM_CLASSNAME, "writeDocuments", resp);
    }

    return resp;
  }


  /**
   * Sets a historical version as the latest version.
   *
   * @param expression    The name of the document to change versions for.
   * @param revisionToSet The version to set as the latest version.
   * @param uriInfo       The current Uniform Resource Identifier information.
   * @return Response     A 200 response if successfully changed to the specified version.
   * @exception  RESTServiceException  when runtime error occurs
   */
  @POST
  @Path("/tip")
  public Response promoteDocumentToTip(
    @QueryParam(value="expression")
      String expression,
    @QueryParam(value="version")
      long revisionToSet,
      @Context
      UriInfo uriInfo) {

    LOGGER.entering( DM_CLASSNAME, "promoteDocumentToTip",
                      new Object[] {expression, revisionToSet, uriInfo});

    Response resp = null;
    try
    {
      // revisionToSet is a primitive long, so a request without a "version" parameter arrives here
      // as 0, not null.
      super.promoteDocumentToTip(expression, revisionToSet);
      resp = Response.ok().build();
    }
    catch (Exception e)
    {
      throw RESTUtil.createRESTServiceException(e, uriInfo);
    }
    finally
    {
      LOGGER.exiting( DM_CLASSNAME, "promoteDocumentToTip", resp);
    }

    return resp;
  }


  /**
   * Delete documents from the repository that match the search expression.
   *
   * @param exp        A search expression to limit documents to delete. This may be null.
   * @param uriInfo    The current Uniform Resource Identifier information
   * @return Response  A 200 response if successfully deleted the specified documents
   * @exception  RESTServiceException  when runtime error occurs
   */
  @DELETE
  public Response deleteDocuments (
      @QueryParam(value="expression")
        String exp,
      @Context
      UriInfo uriInfo) {

    LOGGER.entering( DM_CLASSNAME, "deleteDocuments", new Object[] {exp, uriInfo});

    Response resp = null;
    try
    {
      // exp is null when the parameter is absent and is passed on unchanged; the bean alone
      // decides what a null expression matches.
      super.deleteDocuments(exp);
      resp = Response.ok().build();
    }
    catch (Exception e)
    {
      throw RESTUtil.createRESTServiceException(e, uriInfo);
    }
    finally
    {
      LOGGER.exiting( DM_CLASSNAME, "deleteDocuments", resp);
    }

    return resp;
  }


  /**
   * Delete a version of a document in the repository.
   *
   * @param expression The name of document to delete a version of.
   * @param verToDel   The version to delete.
   * @param uriInfo    The current Uniform Resource Identifier information.
   * @return Response  A 200 response if successfully removed the specified version.
   * @exception  RESTServiceException  when runtime error occurs
   */
  @DELETE
  @Path("/version")
  public Response deleteDocumentVersion(
    @QueryParam(value="expression")
      String expression,
    @QueryParam(value="version")
      long verToDel,
    @Context
      UriInfo uriInfo) {

    LOGGER.entering( DM_CLASSNAME, "deleteDocumentVersion",
                      new Object[] {expression, verToDel, uriInfo});

    Response resp = null;
    try
    {
      // verToDel is a primitive long, so a missing "version" parameter arrives here as 0.
      super.deleteDocumentVersion(expression, verToDel);
      resp = Response.ok().build();
    }
    catch (Exception e)
    {
      throw RESTUtil.createRESTServiceException(e, uriInfo);
    }
    finally
    {
      LOGGER.exiting( DM_CLASSNAME, "deleteDocumentVersion", resp);
    }

    return resp;
  }


  /**
   * Extract query parameters into flags map, excluding expression.
   *
   * @param uri The current Uniform Resource Identifier information
   * @return Map containing non-expression query parameters
   */
  private Map<String,String> extractQueryParamsToFlags(UriInfo uri) {
    MultivaluedMap<String,String> queryParams = uri.getQueryParameters();
    // A new map is built on each call, so flags are never shared between requests.
    Map<String,String> flags = new HashMap<String,String>();
    for (Map.Entry<String,List<String>> entry : queryParams.entrySet()) {
      String key = entry.getKey();
      // The comparison is case-sensitive, so a parameter named "Expression" is passed on as a
      // flag.
      if (!key.equals("expression") ) {
        // Only the first value of a repeated parameter is kept: ?a=1&a=2 yields a=1.
        flags.put(key, entry.getValue().get(0));
       if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.log(Level.FINEST, "flag= "+key+":"+entry.getValue().get(0));
      }
    }
    return flags;
  }

}
