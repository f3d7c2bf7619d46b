/*
 * Exposes the inherited policy-access operations as a stateless session bean through local, remote
 * and string-based interfaces. The delete and get methods that are overridden here are limited to
 * callers in the "policy.Accessor" role, and each one only passes its arguments to the superclass.
 * An around-invoke interceptor sends business calls through PolicyMgrUtil.removeCurrentADFContext.
 * The container's session context is stored so that getCreator can report the caller's name, and
 * it returns null until setSessionContext has run.
 */
package oracle.wsm.policymanager.ejb.impl;

import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.ejb.IPolicyAccessServiceLocal;
import oracle.wsm.policymanager.ejb.IPolicyAccessServiceRemote;
import oracle.wsm.policymanager.ejb.IStringPolicyAccessServiceLocal;
import oracle.wsm.policymanager.ejb.IStringPolicyAccessServiceRemote;
import oracle.wsm.policymanager.util.PolicyMgrUtil;

/**
 * The <code>PolicyAccessService</code> class provides access to policies.
 */
@Stateless(
  name = "PolicyAccessService",
  mappedName = "PolicyAccessService")
public class PolicyAccessService extends
  oracle.wsm.policymanager.impl.PolicyAccessService implements
  IPolicyAccessServiceLocal, IPolicyAccessServiceRemote,
  IStringPolicyAccessServiceLocal, IStringPolicyAccessServiceRemote
{
  /**
   * Stays null until the container calls setSessionContext, and getCreator checks for that case.
   */
  private SessionContext m_sessionContext = null;

  /**
   * {@inheritDoc}
   */
  @RolesAllowed( { "policy.Accessor" })
  @Override
  public void deleteAttachmentEntries(List<IPolicySubject> policySubject)
    throws PolicyManagerException
  {
    // The only behavior added here is the role restriction from the annotation; the deletion
    // itself runs in the superclass.
    super.deleteAttachmentEntries(policySubject);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getCreator()
  {
    // Without an injected context there is no caller principal to read, so the creator is null
    // instead of a NullPointerException.
    if (null == m_sessionContext)
    {
      return null;
    }

    // The name of the authenticated caller as the container reports it for this invocation.
    return m_sessionContext.getCallerPrincipal().getName();
  }

  /**
   * {@inheritDoc}
   */
  @RolesAllowed( { "policy.Accessor" })
  @Override
  public IPolicySet getPolicies(
    Map<IPolicySubject, List<IPolicyReference>> polSubjectPolRefMap,
    boolean synchronizeAttachmentEntries, boolean includeConfigs)
    throws PolicyManagerException
  {
    // Both flags are passed to the superclass unchanged.
    return super.getPolicies(polSubjectPolRefMap, synchronizeAttachmentEntries,
                              includeConfigs);
  }

  /**
   * {@inheritDoc}
   */
  @RolesAllowed( { "policy.Accessor" })
  @Override
  public String getPoliciesAsStrings(
    Map<String, List<String>> polSubjectPolRefMap,
    boolean synchronizeAttachmentEntries, boolean includeConfigs)
    throws PolicyManagerException
  {
    // The string-keyed form of getPolicies, with the same arguments passed through.
    return super.getPoliciesAsStrings(polSubjectPolRefMap, 
                                       synchronizeAttachmentEntries, 
                                       includeConfigs);
  }

  /**
   * {@inheritDoc}
   */
  @RolesAllowed( { "policy.Accessor" })
  @Override
  public String getPoliciesAsStringsByPolicyReferencesMap(
    List<String> polRefStrs, boolean includeConfigs)
    throws PolicyManagerException
  {
    return super.getPoliciesAsStringsByPolicyReferencesMap(polRefStrs,
                                                            includeConfigs);
  }

  /**
   * {@inheritDoc}
   */
  @RolesAllowed( { "policy.Accessor" })
  @Override
  public IPolicySet getPoliciesByPolicyReferencesMap(
    List<IPolicyReference> polRefs, boolean includeConfigs)
    throws PolicyManagerException
  {
    return super.getPoliciesByPolicyReferencesMap(polRefs, includeConfigs);
  }

  /**
   * Removes the current ADF context around the invoked method.
   * 
   * @param ctx the InvocationContext for the method getting invoked.
   * @return the result of the invocation.
   * @throws Exception iff an error occurs
   */
  @AroundInvoke
  public Object removeCurrentADFContext(InvocationContext ctx)
    throws Exception
  {
    // Hands the whole invocation context to the utility and returns whatever result it produces.
    return PolicyMgrUtil.removeCurrentADFContext(ctx);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSessionContext(SessionContext ctx)
  {
    // The only assignment of m_sessionContext, so getCreator sees whatever context the container
    // supplied last.
    m_sessionContext = ctx;
  }
}
