/*
 * Publishes the repository document operations of DocumentManagerBean as a stateless session bean,
 * each business method forwarding its arguments to the superclass. Roles are set method by method.
 * Deleting, promoting and writing need policy.Updater. Listing names needs policy.User. Retrieving
 * documents or versions accepts policy.Accessor or policy.User. The constructor installs the
 * action executor that EjbUtil resolves from the configured credential key. Every call passes
 * through the removeCurrentADFContext interceptor, and getCreator takes the caller's name from the
 * container-supplied session context.
 */
package oracle.wsm.policymanager.bean.ejb.impl;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.xml.bind.JAXBException;

import oracle.wsm.policymanager.bean.DocumentManagerBean;
import oracle.wsm.policymanager.bean.ejb.IRemoteDocumentManager;

@Stateless(name = "DocumentManager", mappedName = "DocumentManager", description = 
    "A set of document-type agnostic APIs for managing the contents of the policy repository.")
public class DocumentManagerEJB extends DocumentManagerBean implements IRemoteDocumentManager, SessionBean
{
  
  private static final long serialVersionUID = 1L;

  /**
   * The field is null until setSessionContext runs, and getCreator treats that as no creator.
   */
  private SessionContext sessionContext  = null;

  /** 
   * Default Constructor 
   */
  public DocumentManagerEJB()
  {
    super();
    
    // Resolved once per instance. The result is null if the privileged executor lookup fails.
    super.setActionExecutor( EjbUtil.getActionExecutorForCSFKey() );
  }
  
  
  /**
   * See {@oracle.wsm.policymanager.bean.DocumentManagerBean#deleteDocuments(java.lang.String)}
   */
  @RolesAllowed("policy.Updater")
  @Override
  public void deleteDocuments(String expression)
    throws IOException, ParseException, URISyntaxException
  {
    // Every document matching the expression is removed. ParseException reports an expression the
    // base bean cannot parse.
    super.deleteDocuments(expression);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.DocumentManagerBean#deleteDocumentVersion(java.lang.String, long)}
   */
  @RolesAllowed("policy.Updater")  
  @Override
  public void deleteDocumentVersion(String expression, long version)
    throws IOException, 
           ParseException, 
           IllegalStateException, 
           IllegalArgumentException, 
           URISyntaxException
  {
    // Only the given version of the matched document is targeted. IllegalStateException and
    // IllegalArgumentException from the base bean reach the caller unchanged.
    super.deleteDocumentVersion(expression, version);
  }
  
 
  /**
   * See {@oracle.wsm.policymanager.bean.DocumentManagerBean#promoteDocumentToTip(java.lang.String, long)}
   */
  @RolesAllowed("policy.Updater")
  @Override
  public void promoteDocumentToTip(String expression, long version)
    throws IOException, 
           ParseException, 
           IllegalStateException, 
           IllegalArgumentException, 
           URISyntaxException
  {
    // The chosen version is made the tip, with the same exception set as the version delete.
    super.promoteDocumentToTip(expression, version);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.DocumentManagerBean#retrieveDocumentNames(java.lang.String)}
   */
  @RolesAllowed("policy.User")  
  @Override
  public Set<String> retrieveDocumentNames(String expression)
    throws IOException, ParseException, IllegalStateException
  {
    // Read-only, so policy.User is enough. Only names are returned, not content.
    return super.retrieveDocumentNames(expression);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.DocumentManagerBean#retrieveDocuments(java.lang.String, java.util.Map)}
   */
  @RolesAllowed({"policy.Accessor", "policy.User"})
  @Override
  public Map<String, String> retrieveDocuments(String expression, final Map<String, String> flags) 
    throws IOException, ParseException, NumberFormatException, URISyntaxException
  {
    // Either role may read. The flags map is passed as given, and NumberFormatException signals a
    // flag value the base bean could not parse as a number.
    return super.retrieveDocuments(expression, flags);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.DocumentManagerBean#retrieveDocumentVersions(java.lang.String, java.util.Map)}
   */
  @RolesAllowed({"policy.Accessor", "policy.User"})
  @Override
  public Map<String, Set<String>> retrieveDocumentVersions(String expression, final Map<String, String> flags) 
    throws IOException, ParseException, NumberFormatException, URISyntaxException
  {
    // Same roles and flag handling as retrieveDocuments, but the result maps each document to a
    // set of versions.
    return super.retrieveDocumentVersions(expression, flags);
  }
  
  
  /**
   * Returns the name of the calling principal, or null if no session context is set.
   */
  protected String getCreator() {
    
    String creator;
    
    // Outside the container no context exists, so the method returns null rather than failing.
    if ( null == this.sessionContext) {
      creator = null;
    }
    else {
      // The name comes from the principal of the current invocation.
      creator = sessionContext.getCallerPrincipal().getName();
    }
    
    return creator;
  }
  
  
  @RolesAllowed("policy.Updater")
  @Override
  public void writeDocuments(final Map<String, String> documents, final String mode)
    throws IOException, JAXBException, URISyntaxException, RemoteException, ParseException
  {
    // The map of documents is written in the given mode. Writing needs policy.Updater.
    super.writeDocuments(documents, mode);
  }


  @RolesAllowed("policy.Updater")
  @Override
  public void writeDocuments(String type, final List<String> documents, final String mode)
    throws IOException, JAXBException, URISyntaxException
  {
    // This overload takes a type and a list of document strings instead of a map, and adds no
    // RemoteException or ParseException to its throws clause.
    super.writeDocuments(type, documents, mode);
  }
  
  
  /**
   * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
   */
  @Override
  public void setSessionContext(SessionContext sessionContext) 
  {
    // Storing the context here is what lets getCreator return a caller name.
    this.sessionContext = sessionContext;
  }
  
  
  @AroundInvoke
  public Object removeCurrentADFContext(InvocationContext ctx) throws Exception {
    // Every business call runs inside a freshly initialised ADF context that is reset afterwards.
    return EjbUtil.removeCurrentADFContext(ctx );
  }


  /**
   * @see javax.ejb.SessionBean#ejbActivate()
   */
  @Override
  public void ejbActivate () throws EJBException, RemoteException
  { }


  /**
   * @see javax.ejb.SessionBean#ejbPassivate()
   */
  @Override
  public void ejbPassivate () throws EJBException, RemoteException
  { }


  /**
   * @see javax.ejb.SessionBean#ejbRemove()
   */
  @Override
  public void ejbRemove () throws EJBException, RemoteException
  { }
}
