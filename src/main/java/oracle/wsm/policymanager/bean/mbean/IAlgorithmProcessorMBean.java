/*
 * JMX management view of the algorithm processor. It extends the repository-info MBean and
 * IAlgorithmProcessor, and redeclares the processor's operations so each one carries a description
 * key from PolicyManagerBeanMessageBundle, @Name parameter names and a required global role. Every
 * operation here requires GlobalSecurityRole.NONE. The interface holds no state, and every method
 * also declares RemoteException. Several names are overloaded, and JMX tells overloads apart only
 * by the parameter-type signature that a remote client passes with each invoke.
 */
package oracle.wsm.policymanager.bean.mbean;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.as.jmx.framework.annotations.Description;
import oracle.as.jmx.framework.annotations.GlobalSecurityRole;
import oracle.as.jmx.framework.annotations.ImmutableInfo;
import oracle.as.jmx.framework.annotations.Name;
import oracle.as.jmx.framework.annotations.OperationRequiredGlobalSecurityRole;
import oracle.wsm.policymanager.IAlgorithmProcessor;

/**
 * This MBean interface wraps {@link oracle.wsm.policymanager.IAlgorithmProcessor}. 
 * 
 */
@Description(resourceKey="IAP_MBEAN_DESC"
, resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
@ImmutableInfo(value = "true")

public interface IAlgorithmProcessorMBean extends IRepositoryInfoMBean, IAlgorithmProcessor
{

  /**
   * First of three calculateEffectivePolicies overloads: the subject arrives as a string-to-string
   * map and the direct attachments as a list of strings. Its JMX signature is {"java.util.Map",
   * "java.util.List"}, which separates it from the String-subject forms below. All three overloads
   * share one description key, so only their parameter keys differ.
   */
  @Description(resourceKey = "IAP_CALCULATE_EFFECTIVE_POLICIES_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Map<String, String> calculateEffectivePolicies(@Name("policySubject")
  @Description(resourceKey = "IAP_POLICY_SUBJECT_MAP_PARAM", 
        resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    Map<String, String> policySubject,

    @Name("directAttachments")
    @Description(resourceKey = "IAP_DIRECT_ATTACHMENTS_PARAM", 
        resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    List<String> directAttachments) throws IOException, URISyntaxException, RemoteException;
  
  /**
   * Same operation, but the policy subject is a single String and the attachments are still a
   * List, giving the JMX signature {"java.lang.String", "java.util.List"}. The subject uses the
   * STRING_PARAM key instead of the MAP one.
   */
  @Description(resourceKey = "IAP_CALCULATE_EFFECTIVE_POLICIES_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Map<String, String> calculateEffectivePolicies(@Name("policySubject")
  @Description(resourceKey = "IAP_POLICY_SUBJECT_STRING_PARAM", 
        resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    String policySubject,

    @Name("directAttachments")
    @Description(resourceKey = "IAP_DIRECT_ATTACHMENTS_PARAM", 
        resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    List<String> directAttachments) throws IOException, URISyntaxException, RemoteException;
  
  /**
   * Here the subject is a String and the direct attachments are a map whose values are string
   * maps. Generics are erased in the JMX signature, so this is invoked as {"java.lang.String",
   * "java.util.Map"}. A caller that sends a List instead selects the previous overload.
   */
  @Description(resourceKey = "IAP_CALCULATE_EFFECTIVE_POLICIES_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Map<String, String> calculateEffectivePolicies(@Name("policySubject")
  @Description(resourceKey = "IAP_POLICY_SUBJECT_STRING_PARAM", 
        resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    String policySubject,

    @Name("directAttachments")
    @Description(resourceKey = "IAP_DIRECT_ATTACHMENTS_MAP_PARAM", 
        resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    Map<String, Map<String,String>> directAttachments) throws IOException, URISyntaxException, RemoteException;
  
  
  /**
   * Map-to-String form of convertExpression: it takes a map named functions and returns one
   * String. The overload below goes the other way, with a String in and a map out. Unlike the
   * calculate methods, it declares only RemoteException.
   */
  @Description(resourceKey = "IAP_CONVERT_EXPRESSION_STRFORM_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public String convertExpression(@Name("functions")
  @Description(resourceKey = "IAP_FUNCTIONS_PARAM", 
        resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    Map<String, String> functions) throws RemoteException;
  
  /**
   * Takes an expression String and returns a string-to-string map. The JMX signature
   * {"java.lang.String"} distinguishes it from the Map-taking form above.
   */
  @Description(resourceKey = "IAP_CONVERT_EXPRESSION_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Map<String, String> convertExpression(@Name("expression")
  @Description(resourceKey = "IAP_EXPRESSION_PARAM", 
        resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    String expression) throws RemoteException;
    
  /**
   * Map-to-String counterpart of convertResourcePattern, taking a map named terms. It mirrors the
   * convertExpression pair and has its own STRFORM description key.
   */
  @Description(resourceKey = "IAP_CONVERT_RESOURCE_PATTERN_STRFORM_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public String convertResourcePattern(@Name("terms")
  @Description(resourceKey = "IAP_TERMS_PARAM", 
        resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    Map<String, String> terms) throws RemoteException;
  
  /**
   * String-to-Map form of convertResourcePattern. Its parameter key IAP_RESOURCE_PATTERN_PARAM is
   * shared with retrieveSupportedCategories.
   */
  @Description(resourceKey = "IAP_CONVERT_RESOURCE_PATTERN_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Map<String, String> convertResourcePattern(@Name("resourcePattern")
  @Description(resourceKey = "IAP_RESOURCE_PATTERN_PARAM", 
        resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    String resourcePattern) throws RemoteException;
  
  /**
   * Takes three plain Strings, the WSDL definition, the service QName in string form and a port
   * name, and returns a list of strings. Because all three are Strings, swapping them raises no
   * signature error, so argument order is the only guard. It also declares IOException.
   */
  @Description(resourceKey = "IAP_RETRIEVE_COMPATIBLE_POLICIES_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)     
  public List<String> retrieveCompatibleClientPolicies(@Name("wsdlDefinition") 
  @Description(resourceKey = "IAP_WSDL_DEFINITION_STRING_PARAM", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
      String wsdlDefinition, 
      @Name("serviceQNameAsString")
      @Description(resourceKey = "IAP_SERVICEQNAME_STRING_PARAM", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
          String serviceQNameAsString, 
      @Name("portName")
      @Description(resourceKey = "IAP_PORTNAME_STRING_PARAM", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
          String portName) throws IOException, RemoteException;
  
  /**
   * No-argument lookup that returns a string-to-string map. Its name starts with retrieve rather
   * than get, so JMX exposes it as an operation, not an attribute.
   */
  @Description(resourceKey = "IAP_GET_RESOURCE_PATTERN_TERM_DESCRIPTIONS_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Map<String, String> retrieveResourcePatternTermDescriptions() throws RemoteException;   

  /**
   * Another no-argument map lookup, exposed as an operation for the same reason. Unlike the
   * descriptions and terms methods, it takes no externalOnly flag.
   */
  @Description(resourceKey = "IAP_GET_RESOURCE_TYPE_APPLIES_TO_EXPRESSIONS_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Map<String,String> retrieveResourceTypeAppliesToExpressions() throws RemoteException;
  
  /**
   * The only input is a primitive boolean, so a JMX client cannot pass null here. Its key
   * IAP_EXTERNAL_ONLY_PARAM is shared with retrieveResourceTypeTerms.
   */
  @Description(resourceKey = "IAP_GET_RESOURCE_TYPE_DESCRIPTIONS_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Map<String,String> retrieveResourceTypeDescriptions(@Description(resourceKey = "IAP_EXTERNAL_ONLY_PARAM", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")  @Name("externalOnly") boolean externalOnly) throws RemoteException;
  
  /**
   * No-argument map lookup, matching the shape of retrieveResourceTypeAppliesToExpressions.
   */
  @Description(resourceKey = "IAP_GET_RESOURCE_TYPE_POLICY_EXPRESSIONS_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Map<String,String> retrieveResourceTypePolicyExpressions() throws RemoteException;
  
  /**
   * Takes the same externalOnly flag as retrieveResourceTypeDescriptions and also returns a
   * string-to-string map.
   */
  @Description(resourceKey = "IAP_GET_RESOURCE_TYPE_TERMS_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Map<String, String> retrieveResourceTypeTerms(@Description(resourceKey = "IAP_EXTERNAL_ONLY_PARAM", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")  @Name("externalOnly") boolean externalOnly) throws RemoteException;
  
  
  /**
   * Returns a Set, so repeated category names collapse into one entry, and the declared type
   * promises no order.
   */
  @Description(resourceKey = "IAP_RETRIEVE_SUPPORTED_CATEGORIES_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Set<String> retrieveSupportedCategories(@Description(resourceKey = "IAP_RESOURCE_PATTERN_PARAM", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")  @Name("resourcePattern") 
                                   String resourcePattern) throws RemoteException;
  
  /**
   * Takes one document as a String and returns a list of strings. It declares IOException besides
   * RemoteException.
   */
  @Description(resourceKey = "IAP_VALIDATE_DOCUMENTS_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public List<String> validateDocument(@Description(resourceKey = "IAP_DOCUMENT_PARAM", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")  @Name("document") String document) throws IOException, RemoteException;
  
  /**
   * Input and output share the shape Map<String, List<String>>. The parameter is exposed to JMX
   * clients under the name polSubjectsToValidate.
   */
  @Description(resourceKey = "IAP_VALIDATE_POLICYUSAGES_DESC", 
      resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(GlobalSecurityRole.NONE)
  public Map<String, List<String>> validatePolicyUsages
         (@Description(resourceKey = "IAP_POLICYUSAGE_MAP_PARAM", 
             resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")  @Name("polSubjectsToValidate") 
                          Map<String, List<String>> polSubjectsToValidate) throws IOException, RemoteException;

}
