/*
 * Computes over the policy repository's contents: which policies take effect on a resource
 * pattern, which client policies fit a WSDL port's service policies, and whether documents and
 * policy usages are valid. It also converts resource patterns and attachTo expressions between
 * string and map form and gives the fixed resource-type table.
 */
package oracle.wsm.policymanager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of APIs for analyzing documents, converting information types, or otherwise
 * processing data according to a predefined algorithm.
 */
public interface IAlgorithmProcessor extends IRepositoryInfo
{
  /**
   * AlgorithmProcessorBean keeps one policy per category: direct attachments win over policy sets,
   * and more specific policy sets come first.
   */
  Map<String, String> calculateEffectivePolicies(Map<String, String> policySubject, List<String> directAttachments)
    throws IOException, URISyntaxException;

  Map<String, String> calculateEffectivePolicies(String policySubject, List<String> directAttachments)
    throws IOException, URISyntaxException;

  /**
   * Only the keys (policy URIs) are used; the override maps do not change the result.
   */
  Map<String, String> calculateEffectivePolicies(String policySubject,
                                                 Map<String, Map<String, String>> directAttachments)
    throws IOException, URISyntaxException;

  String convertExpression(Map<String, String> functions) throws RemoteException;

  Map<String, String> convertExpression(String expression) throws RemoteException;

  /**
   * AlgorithmProcessorBean puts resource-type first and the other terms alphabetically, so equal
   * maps give equal strings.
   */
  String convertResourcePattern(Map<String, String> terms) throws RemoteException;

  Map<String, String> convertResourcePattern(String resourcePattern) throws RemoteException;

  List<String> retrieveCompatibleClientPolicies(String wsdlDefinition, String serviceQNameAsString, String portName)
    throws IOException;

  Map<String, String> retrieveResourcePatternTermDescriptions() throws RemoteException;

  Map<String, String> retrieveResourceTypeAppliesToExpressions() throws RemoteException;

  Map<String, String> retrieveResourceTypeDescriptions(boolean externalOnly) throws RemoteException;

  Map<String, String> retrieveResourceTypePolicyExpressions() throws RemoteException;

  Map<String, String> retrieveResourceTypeTerms(boolean externalOnly) throws RemoteException;

  Set<String> retrieveSupportedCategories(String resourcePattern) throws RemoteException;

  List<String> validateDocument(String document) throws IOException;

  /**
   * Each subject maps to its own error list, which is empty when its policies are valid.
   */
  Map<String, List<String>> validatePolicyUsages(Map<String, List<String>> policySubjectsToValidate)
    throws IOException;

  Map<String, String> retrievePolicyConfigOverrides(String context, String policyURI) throws IOException;
}
