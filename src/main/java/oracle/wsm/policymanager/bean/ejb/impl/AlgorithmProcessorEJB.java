/*
 * Exposes the policy-algorithm operations of AlgorithmProcessorBean as a stateless session bean
 * whose business methods hand their arguments unchanged to the superclass and return its result.
 * The constructor gives the inherited logic an action executor resolved by EjbUtil from the
 * configured credential key. Around every business call, the interceptor runs the call inside a
 * fresh ADF context that is reset afterwards. The container supplies the session context, and
 * getCreator reads the calling principal from it. Access is checked by the container against the
 * class-level policy.User role before any method body runs.
 */
package oracle.wsm.policymanager.bean.ejb.impl;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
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

import oracle.wsm.policymanager.bean.AlgorithmProcessorBean;
import oracle.wsm.policymanager.bean.ejb.IRemoteAlgorithmProcessor;

@Stateless(name = "AlgorithmProcessor", mappedName = "AlgorithmProcessor", description = 
    "A collection of APIs for analyzing documents, converting information types, or "
  + "otherwise processing data according to a predefined algorithm.")
@RolesAllowed("policy.User")
public class AlgorithmProcessorEJB extends AlgorithmProcessorBean implements IRemoteAlgorithmProcessor, SessionBean
{
  
  private static final long   serialVersionUID = 1L;
  /**
   * This field stays null until the container calls setSessionContext, and getCreator relies on
   * that null to report no creator.
   */
  private SessionContext      sessionContext   = null;

  /** 
   * Default Constructor 
   */
  public AlgorithmProcessorEJB()
  {
    // The base bean is fully built before it receives the executor below.
    super();
    
    // The executor is resolved once per instance at construction, so a changed credential key
    // affects only instances created later. EjbUtil returns null when the privileged lookup fails,
    // so the base bean can receive null here.
    super.setActionExecutor( EjbUtil.getActionExecutorForCSFKey() );
  }
  
  
  /**
   * See {@oracle.wsm.policymanager.bean.AlgorithmProcessorBean#calculateEffectivePolicies(java.util.Map, java.util.List)}
   */
  @Override
  public Map<String, String> calculateEffectivePolicies(Map<String, String> policySubject,
                                                        List<String> directAttachments) 
    throws IOException, URISyntaxException {
    // Runs only after the container's role check and the removeCurrentADFContext interceptor. Both
    // checked exceptions from the base bean pass straight to the caller.
    return super.calculateEffectivePolicies(policySubject, directAttachments);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.AlgorithmProcessorBean#calculateEffectivePolicies(java.lang.String, java.util.List)}
   */
  @Override
  public Map<String, String> calculateEffectivePolicies(String policySubject, List<String> directAttachments)
    throws IOException, URISyntaxException {
    // This overload takes the subject as a single string rather than a map and delegates the same
    // way.
    return super.calculateEffectivePolicies(policySubject, directAttachments);
  }


  @Override
  public Map<String, String> calculateEffectivePolicies(String policySubject,
                                                        Map<String, Map<String, String>> directAttachments)
    throws IOException, URISyntaxException {
    // The attachments are passed as a map of maps rather than a list, and are handed over
    // unchanged.
    return super.calculateEffectivePolicies(policySubject, directAttachments);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.AlgorithmProcessorBean#convertExpression(java.util.Map)}
   */
  @Override
  public String convertExpression(Map<String, String> functions) {
    // The functions map is turned into one expression string, the reverse of the String overload
    // below.
    return super.convertExpression(functions);
  }
  

  /**
   * See {@oracle.wsm.policymanager.bean.AlgorithmProcessorBean#convertExpression(java.lang.String)}
   */  
  @Override
  public Map<String, String> convertExpression(String expression) {
    // The expression string is parsed back into a map of functions by the base bean.
    return super.convertExpression(expression);
  }
  
  
  /**
   * See {@oracle.wsm.policymanager.bean.AlgorithmProcessorBean#convertResourcePattern(java.util.Map)}
   */
  @Override
  public String convertResourcePattern(Map<String, String> terms) {
    // The terms map is joined into one resource pattern string, the inverse of the overload below.
    return super.convertResourcePattern(terms);
  }


  /**
   * See {@oracle.wsm.policymanager.bean.AlgorithmProcessorBean#convertResourcePattern(java.lang.String)}
   */
  @Override
  public Map<String, String> convertResourcePattern(String resourcePattern) {
    // The base bean splits the pattern string into its terms.
    return super.convertResourcePattern(resourcePattern);
  }
  
  
  @Override
  public List<String> retrieveCompatibleClientPolicies(String wsdlDefinition, 
                                                       String serviceQNameAsString, 
                                                       String portName)
    throws IOException
  {
    // The three strings are passed in the same order. An IOException raised while reading the WSDL
    // content propagates to the remote caller.
    return super.retrieveCompatibleClientPolicies(wsdlDefinition, 
                                                  serviceQNameAsString, 
                                                  portName);
  }


  @Override
  public Map<String, String> retrieveResourcePatternTermDescriptions() 
  {
    return super.retrieveResourcePatternTermDescriptions();
  }


  @Override
  public Map<String, String> retrieveResourceTypeAppliesToExpressions() 
  {
    return super.retrieveResourceTypeAppliesToExpressions();
  }
  

  @Override
  public Map<String, String> retrieveResourceTypeDescriptions(boolean externalOnly)
  {
    // The externalOnly flag is forwarded untouched, so any filtering it causes happens in the base
    // bean.
    return super.retrieveResourceTypeDescriptions(externalOnly);
  }
  

  /**
   * See {@oracle.wsm.policymanager.bean.AlgorithmProcessorBean#retrieveResourceTypePolicyExpressions()}
   */
  @Override
  public Map<String, String> retrieveResourceTypePolicyExpressions() 
  {
    return super.retrieveResourceTypePolicyExpressions();
  }
  
  
  @Override
  public Map<String, String> retrieveResourceTypeTerms(boolean externalOnly)
  {
    // As with the descriptions call, externalOnly is forwarded untouched.
    return super.retrieveResourceTypeTerms(externalOnly);
  }
  
  
  /**
   * See {@oracle.wsm.policymanager.bean.AlgorithmProcessorBean#retrieveSupportedCategories(java.lang.String)}
   */
  @Override
  public Set<String> retrieveSupportedCategories(String resourcePattern) 
  {
    // The base bean computes the category set for the given pattern.
    return super.retrieveSupportedCategories(resourcePattern);
  }
  
  
  /**
   * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
   */
  @Override
  public void setSessionContext(SessionContext sessionContext) 
  {
    // The container calls this before any business method. Without it, getCreator returns null.
    this.sessionContext = sessionContext;
  }


  /**
   * See {@oracle.wsm.policymanager.bean.AlgorithmProcessorBean#validateDocument(java.lang.String)}
   */
  @Override
  public List<String> validateDocument(String document)
    throws IOException
  {
    // The base bean returns the list of validation messages for the document.
    return super.validateDocument(document);
  }
 
  
  /**
   * See {@oracle.wsm.policymanager.bean.AlgorithmProcessorBean#validatePolicyUsages(java.util.Map)}
   */
  @Override
  public Map<String, List<String>> validatePolicyUsages(Map<String, List<String>> policySubjectsToValidate) 
    throws IOException
  {
    // The map of subjects to policies is passed through, and the base bean's per-subject result
    // map is returned.
    return super.validatePolicyUsages(policySubjectsToValidate);
  }


  /**
   * Returns the name of the calling principal, or null if no session context is set.
   */
  protected String getCreator() {
    
    String creator;
    
    // The context is null when the bean is constructed directly rather than by the container. In
    // that case the method returns null instead of failing on getCallerPrincipal.
    if ( null == this.sessionContext) {
      creator = null;
    }
    else {
      // The principal is read at call time, so the name is that of the caller of the current
      // invocation.
      creator = sessionContext.getCallerPrincipal().getName();
    }
    
    return creator;
  }
  
  
  /**
   * This interceptor wraps every business method of this bean. EjbUtil sets up a clean ADF
   * context, proceeds, and resets it even when the method throws.
   */
  @AroundInvoke
  public Object removeCurrentADFContext(InvocationContext ctx) throws Exception {
    return EjbUtil.removeCurrentADFContext(ctx );
  }

  
  @Override
  public Map<String, String> retrievePolicyConfigOverrides(String context, String policyURI) 
    throws IOException
  {
    // The context and policy URI go to the base bean unchanged, and its override map is returned.
    return super.retrievePolicyConfigOverrides(context, policyURI);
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
