package oracle.wsm.policymanager;

import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policyimport.compatibility.IPolicyCompatibilityResult;

/**
 * Policy compatibility with WSDL documents.
 */
public interface IPolicyService
{
  /**
   * Tells whether the policies fit the subject and, for a client subject, the service policies of
   * the WSDL.
   * @throws PolicyManagerException for a policy that is not in the repository
   */
  IPolicyCompatibilityResult checkCompatibility(String wsdlDefinition, IPolicySubject polSubject,
      List<IPolicyReference> polRefs) throws PolicyManagerException;

  /**
   * Returns the client policies that fit the service policies of the port, by category.
   */
  Map<String, List<IPolicy>> getCompatibleClientPolicies(Definition def, QName serviceName, String portName)
      throws PolicyManagerException;

  /**
   * Returns the client policies that fit the service policies of the port, by category.
   */
  Map<String, List<IPolicy>> getCompatibleClientPolicies(String wsdlDefinition, QName serviceName, String portName)
      throws PolicyManagerException;

  /**
   * Returns the client policies of the category that fit the service policies of the port.
   */
  List<IPolicy> getCompatibleClientPolicies(String wsdlDefinition, QName serviceName, String portName,
      String category) throws PolicyManagerException;
}
