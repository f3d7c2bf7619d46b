/*
 * Offers the repository seeding, upgrade and reset operations of UpgradeManagerBean as a stateless
 * session bean, and every method there requires policy.Updater through the class-level annotation.
 * Each business method forwards to the superclass and returns its result unchanged. The
 * constructor installs the action executor resolved by EjbUtil from the configured credential key.
 * The removeCurrentADFContext interceptor wraps every call in a fresh ADF context. getCreator
 * reads the caller's name from the session context the container stores through setSessionContext.
 */
package oracle.wsm.policymanager.bean.ejb.impl;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import oracle.wsm.policymanager.bean.UpgradeManagerBean;
import oracle.wsm.policymanager.bean.ejb.IRemoteUpgradeManager;

/**
 * With only the class-level role, even read-only checks such as isSeeded require policy.Updater.
 */
@Stateless(name = "UpgradeManager", mappedName = "UpgradeManager", description = "A set of APIs for upgrading/seeding the OWSM repository.")
@RolesAllowed("policy.Updater")
public class UpgradeManagerEJB extends UpgradeManagerBean implements IRemoteUpgradeManager, SessionBean
{
  
  private static final long serialVersionUID = 1L;

  /**
   * The field stays null until the container injects the context, and getCreator depends on that.
   */
  private SessionContext sessionContext  = null;
  
  /** 
   * Default Constructor 
   */
  public UpgradeManagerEJB()
  {
    super();
    
    // Resolved once per instance, and null if the privileged executor lookup fails.
    super.setActionExecutor( EjbUtil.getActionExecutorForCSFKey() );
  }
  
  
  /**
   * See {@oracle.wsm.policymanager.bean.UpgradeManagerBean#isSeeded()}
   */
  @Override
  public boolean isSeeded()
    throws IOException
  {
    return super.isSeeded();
  }


  /**
   * See {@oracle.wsm.policymanager.bean.UpgradeManagerBean#markAsSeeded(java.lang.String)}
   */
  @Override
  public boolean markAsSeeded(String label)
    throws IOException
  {
    // The label string is forwarded, and the base bean's boolean outcome is returned.
    return super.markAsSeeded(label);
  }
  
  
  /**
   * See {@oracle.wsm.policymanager.bean.UpgradeManagerBean#resetWSMPolicyRepository(boolean)}
   */
  @Override
  public Map<String, String> resetWSMPolicyRepository(final boolean deletePartition) 
    throws IOException, URISyntaxException
  {
    // The deletePartition flag is passed through. The returned map is whatever the base bean
    // reports about the reset.
    return super.resetWSMPolicyRepository(deletePartition);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.UpgradeManagerBean#seedWSMPolicyRepository()}
   */
  @Override
  public void seedWSMPolicyRepository() 
    throws IOException, URISyntaxException
  {
    // Seeding returns nothing, so only the exceptions signal failure.
    super.seedWSMPolicyRepository();
  }
  
  
  /**
   * See {@oracle.wsm.policymanager.bean.UpgradeManagerBean#upgradeWSMPolicyRepository()}
   */
  @Override
  public Map<String, String> upgradeWSMPolicyRepository()
    throws IOException, URISyntaxException
  {
    // The upgrade returns the base bean's result map.
    return super.upgradeWSMPolicyRepository();
  }
  
  
  /**
   * Returns the name of the calling principal, or null if no session context is set.
   */
  protected String getCreator() {
    
    String creator;
    
    // Without a container context, for example in a directly constructed instance, the method
    // returns null.
    if ( null == this.sessionContext) {
      creator = null;
    }
    else {
      // The principal belongs to the current invocation.
      creator = sessionContext.getCallerPrincipal().getName();
    }
    
    return creator;
  }
  
  
  @AroundInvoke
  public Object removeCurrentADFContext(InvocationContext ctx) throws Exception {
    // The fresh ADF context is reset in a finally block inside EjbUtil, so it is restored even
    // when an upgrade call throws.
    return EjbUtil.removeCurrentADFContext(ctx );
  }

  
  /**
   * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
   */
  @Override
  public void setSessionContext(SessionContext sessionContext) 
  {
    // Only this assignment gives getCreator a context to read.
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
