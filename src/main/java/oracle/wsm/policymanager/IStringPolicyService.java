package oracle.wsm.policymanager;

import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.wsm.policyimport.compatibility.IPolicyCompatibilityResult;

/**
 * {@link IPolicyService} with subjects as resource patterns, references as policy URIs and
 * policies as their XML text.
 */
public interface IStringPolicyService
{
  /**
   * See {@link IPolicyService#checkCompatibility}.
   */
  IPolicyCompatibilityResult checkCompatibilityString(String wsdlDefinition, String polSubjectStr,
      List<String> polRefStrs) throws PolicyManagerException;

  /**
   * See {@link IPolicyService#getCompatibleClientPolicies(Definition, QName, String)}.
   */
  Map<String, List<String>> getCompatibleClientPoliciesAsString(Definition def, QName serviceName, String portName)
      throws PolicyManagerException;

  /**
   * See {@link IPolicyService#getCompatibleClientPolicies(String, QName, String)}.
   */
  Map<String, List<String>> getCompatibleClientPoliciesAsString(String wsdlDefinition, QName serviceName,
      String portName) throws PolicyManagerException;

  /**
   * See {@link IPolicyService#getCompatibleClientPolicies(String, QName, String, String)}.
   */
  List<String> getCompatibleClientPoliciesAsString(String wsdlDefinition, QName serviceName, String portName,
      String category) throws PolicyManagerException;
}
