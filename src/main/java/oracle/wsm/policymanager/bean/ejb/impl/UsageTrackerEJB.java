/*
 * Exposes the usage-tracking operations of UsageTrackerBean as a stateless session bean whose
 * business methods forward to the superclass. Roles are set per method. The three recordUsage
 * overloads accept policy.Accessor or policy.Updater. The four retrieval methods require
 * policy.User. The constructor gives the base bean an action executor obtained through EjbUtil
 * from the configured credential key. Every business call runs through the removeCurrentADFContext
 * interceptor. getCreator takes the caller's name from the context the container passes to
 * setSessionContext.
 */
package oracle.wsm.policymanager.bean.ejb.impl;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Map;
import java.util.Set;

import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.xml.namespace.QName;

import oracle.wsm.policymanager.bean.UsageTrackerBean;
import oracle.wsm.policymanager.bean.ejb.IRemoteUsageTracker;

@Stateless(name = "UsageTracker", mappedName = "UsageTracker", description =
    "A set of APIs for tracking the documents that are being used by a resource and the intents that are being satisfied..")
public class UsageTrackerEJB extends UsageTrackerBean implements IRemoteUsageTracker, SessionBean
{
  
  private static final long   serialVersionUID = 1L;
  /**
   * The field is null until the container calls setSessionContext.
   */
  private SessionContext      sessionContext   = null;
  
  /** 
   * Default Constructor 
   */
  public UsageTrackerEJB()
  {
    super();
    
    // Resolved once per instance at construction. If EjbUtil's privileged lookup fails, the base
    // bean gets null.
    super.setActionExecutor( EjbUtil.getActionExecutorForCSFKey() );
  }

  
  /**
   * See {@oracle.wsm.policymanager.bean.UsageTrackerBean#recordUsage(java.lang.String, java.lang.String)}
   */
  @RolesAllowed( {"policy.Accessor", "policy.Updater"} )
  @Override
  public void recordUsage(String document, String expression)
    throws   IOException, 
             ParseException, 
             URISyntaxException
  {
    // Records that the document is used by whatever the expression matches. ParseException reports
    // an expression the base bean cannot parse.
    super.recordUsage(document, expression);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.UsageTrackerBean#recordUsage(java.lang.String, java.lang.String, java.util.Set)}
   */
  @RolesAllowed( {"policy.Accessor", "policy.Updater"} )
  @Override
  public void recordUsage(String policySubject, String expression, final Set<QName> intents)
    throws   IOException, 
             ParseException, 
             URISyntaxException
  {
    // This variant also forwards the set of intent QNames satisfied by the subject.
    super.recordUsage(policySubject, expression, intents);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.UsageTrackerBean#recordUsage(java.lang.String, java.util.Map, java.util.Set)}
   */
  @RolesAllowed( {"policy.Accessor", "policy.Updater"} )
  @Override
  public void recordUsage(final String policySubject, final Map<String, String> expressionMap, 
                          final Set<QName> intents)
    throws   IOException, 
             ParseException, 
             URISyntaxException
  {
    // Takes a map of expressions instead of one string. The map and the intent set are both
    // forwarded as given.
    super.recordUsage(policySubject, expressionMap, intents);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.UsageTrackerBean#retrieveDocumentsUsed(java.util.Map)}
   */
  @RolesAllowed( "policy.User" )
  @Override
  public String retrieveDocumentsUsed(Map<String, String> policySubject)
    throws IOException
  {
    // Reading usage needs only policy.User. The result is a single string built by the base bean.
    return super.retrieveDocumentsUsed(policySubject);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.UsageTrackerBean#retrieveDocumentsUsedMap(java.util.Map)}
   */
  @RolesAllowed("policy.User")
  @Override
  public Map<String, String> retrieveDocumentsUsedMap(Map<String, String> policySubject)
    throws IOException
  {
    // Same input as retrieveDocumentsUsed, but the base bean's answer comes back as a map.
    return super.retrieveDocumentsUsedMap(policySubject);
  }
  
  
  /**
   * See {@oracle.wsm.policymanager.bean.UsageTrackerBean#retrieveDocumentUsage(java.lang.String)}
   */
  @RolesAllowed("policy.User")
  @Override
  public Set<Map<String, String>> retrieveDocumentUsage(String document)
    throws IOException, ParseException, URISyntaxException
  {
    // The result is a set of subject maps, one per subject the base bean finds using the document.
    return super.retrieveDocumentUsage(document);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.UsageTrackerBean#retrieveDocumentUsageMap(java.lang.String)}
   */
  @RolesAllowed("policy.User")
  @Override
  public Map<Map<String, String>, String> retrieveDocumentUsageMap(String document)
    throws IOException, ParseException, URISyntaxException
  {
    // A map variant of retrieveDocumentUsage whose keys are the subject maps.
    return super.retrieveDocumentUsageMap(document);
  }
  
  
  /**
   * Returns the name of the calling principal, or null if no session context is set.
   */
  protected String getCreator() {
    
    String creator;
    
    // Outside a container the context is null, and the method returns null instead of failing.
    if ( null == this.sessionContext) {
      creator = null;
    }
    else {
      // The principal is read from the current invocation, so each call reports its own caller.
      creator = sessionContext.getCallerPrincipal().getName();
    }
    
    return creator;
  }
  
  
  @AroundInvoke
  public Object removeCurrentADFContext(InvocationContext ctx) throws Exception {
    // Each business method runs inside a fresh ADF context, and EjbUtil resets it even on an
    // exception.
    return EjbUtil.removeCurrentADFContext(ctx );
  }

  
  /**
   * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
   */
  @Override
  public void setSessionContext(SessionContext sessionContext) 
  {
    // Stores the context that getCreator later reads.
    this.sessionContext = sessionContext;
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
