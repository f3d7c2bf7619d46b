package oracle.wsm.policymanager.ejb.impl;

import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policyimport.compatibility.IPolicyCompatibilityResult;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.bean.ejb.impl.EjbUtil;
import oracle.wsm.policymanager.ejb.IPolicyServiceLocal;
import oracle.wsm.policymanager.ejb.IPolicyServiceRemote;
import oracle.wsm.policymanager.ejb.IStringPolicyServiceLocal;
import oracle.wsm.policymanager.ejb.IStringPolicyServiceRemote;
import oracle.wsm.policymanager.util.PolicyMgrUtil;

/**
 * The <code>PolicyService</code> class provides policy management service
 * functions.
 */
@RolesAllowed({"policy.User"})
@Stateless(name="PolicyService", mappedName="PolicyService")
public class PolicyService extends oracle.wsm.policymanager.impl.PolicyService
  implements IPolicyServiceLocal, 
             IPolicyServiceRemote,
             IStringPolicyServiceLocal, 
             IStringPolicyServiceRemote
{  
  // The session context associated with this class.
  private SessionContext m_sessionContext = null;

  /**
   * Create an instance of PolicyService
   */
  public PolicyService()
  {
    // The executor is set in the constructor so it is in place before any business method runs.
    // Each pooled instance makes its own call to EjbUtil.
    super.setActionExecutor(EjbUtil.getActionExecutorForCSFKey());
  }

  /**
   * Gets a {@link oracle.wsm.policyimport.compatibility.IPolicyCompatibilityResult} 
   * that identifies whether or not the specified WSDL definition is compatible with 
   * the specified policies.
   *
   * @param wsdlDefinition A string containing the WSDL definition to be checked for 
   *        compatibility.
   * @param polSubject The policy subject.
   * @param polRefs A list of policy references to be checked for compatibility.
   * 
   * @return A {@link oracle.wsm.policyimport.compatibility.IPolicyCompatibilityResult} 
   * that identifies whether or not the specified WSDL definition is compatible with 
   * the specified policies.
   *
   * @throws PolicyManagerException iff an error occurs.
   */
  @Override
  public IPolicyCompatibilityResult checkCompatibility(String wsdlDefinition, 
                                                        IPolicySubject polSubject, 
                                                        List<IPolicyReference> polRefs)
    throws PolicyManagerException
  {
   // There is no method-level role here, so the class-level policy.User applies. The override only
   // delegates.
   return super.checkCompatibility(wsdlDefinition, polSubject, polRefs);
  }

  /**
   * {@inheritDoc}
   * Gets a {@link oracle.wsm.policyimport.compatibility.IPolicyCompatibilityResult} 
   * that identifies whether or not the specified WSDL definition is compatible with 
   * the specified policies.
   *
   * @param wsdlDefinition A string containing the WSDL definition to be checked for 
   *        compatibility.
   * @param polSubjectStr A string containing the policy subject.
   * @param polRefStrs A list of strings containing the policy 
   *        references to be checked for compatibility.
   * 
   * @return A {@link oracle.wsm.policyimport.compatibility.IPolicyCompatibilityResult} 
   * that identifies whether or not the specified WSDL definition is compatible with 
   * the specified policies.
   *
   * @throws PolicyManagerException iff an error occurs.
   */
  @Override
  public IPolicyCompatibilityResult checkCompatibilityString(String wsdlDefinition, 
                                                              String polSubjectStr, 
                                                              List<String> polRefStrs)
    throws PolicyManagerException
  {
    // This is the string form of checkCompatibility. It has the same role rule as the typed
    // version: policy.User only.
    return super.checkCompatibilityString(wsdlDefinition, polSubjectStr, polRefStrs);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, List<IPolicy>> getCompatibleClientPolicies(Definition def, 
                                                                 QName serviceName,
                                                                 String portName)
    throws PolicyManagerException
  {
    // This takes a parsed WSDL Definition. The next overload takes the WSDL as a string. Both are
    // limited to policy.User.
    return super.getCompatibleClientPolicies(def, serviceName, portName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, List<IPolicy>> getCompatibleClientPolicies(String wsdlDefinition, 
                                                                 QName serviceName,
                                                                 String portName)
    throws PolicyManagerException
  {
    return super.getCompatibleClientPolicies(wsdlDefinition, serviceName, portName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IPolicy> getCompatibleClientPolicies(String wsdlDefinition, 
                                                    QName serviceName,
                                                    String portName,
                                                    String category)
    throws PolicyManagerException
  {
    // This overload is limited to policy.User, while its AsString counterpart also admits
    // policy.Accessor.
    return super.getCompatibleClientPolicies(wsdlDefinition, serviceName, portName, category);
  }

  /**
   * {@inheritDoc}
   */
  @RolesAllowed({ "policy.Accessor", "policy.User" })
  @Override
  public Map<String, List<String>> getCompatibleClientPoliciesAsString(Definition def, 
                                                                        QName serviceName,
                                                                        String portName)
    throws PolicyManagerException
  {
    // A method-level @RolesAllowed replaces the class-level one instead of adding to it. That is
    // why policy.User is listed again: without it, plain users would lose access to the AsString
    // variants. policy.Accessor callers reach only these AsString methods in this bean.
    return super.getCompatibleClientPoliciesAsString(def, serviceName, portName);
  }

  /**
   * {@inheritDoc}
   */
  @RolesAllowed({ "policy.Accessor", "policy.User" })
  @Override
  public Map<String, List<String>> getCompatibleClientPoliciesAsString(String wsdlDefinition, 
                                                                        QName serviceName,
                                                                        String portName)
    throws PolicyManagerException
  {
    // This has the same role list as the Definition overload above. Keep the two in step.
    return super.getCompatibleClientPoliciesAsString(wsdlDefinition, serviceName, portName);
  }

  /**
   * {@inheritDoc}
   */
  @RolesAllowed(
    { "policy.Accessor", "policy.User" })
  @Override
  public List<String> getCompatibleClientPoliciesAsString(String wsdlDefinition, 
                                                           QName serviceName,
                                                           String portName,
                                                           String category)
    throws PolicyManagerException
  {
    // This category-specific form returns a single list instead of a map. It has the same two
    // roles as the other AsString methods.
    return super.getCompatibleClientPoliciesAsString(wsdlDefinition, serviceName, portName, category);
  }
 /**
   * {@inheritDoc}
   */
  @Override
  protected String getCreator()
  {
    // This returns null until the container has supplied a context.
    if (null == m_sessionContext)
    {
      return null;
    }

    // The caller name comes from the container context of the current call.
    return m_sessionContext.getCallerPrincipal().getName();
  }

  /**
   * Removes the current ADF context around the invoked method.
   * 
   * @param ctx the InvocationContext for the method getting invoked.
   * @return the result of the invocation.
   * @throws Exception iff an error occurs
   */
  @AroundInvoke
  public Object removeCurrentADFContext(InvocationContext ctx) throws Exception
  {
    // This wraps every business method of this bean, whatever its role annotation. It returns the
    // invocation's result unchanged to the caller.
    return PolicyMgrUtil.removeCurrentADFContext(ctx);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSessionContext(SessionContext ctx)
  {
    // The container calls this. getCreator depends on it being set.
    m_sessionContext = ctx;
  }
}
