package oracle.wsm.diagnostic.bean.mbean;

import java.util.List;
import java.util.Map;

/**
 * Diagnostics of the installation. Each check keeps its console and diagnosis messages under its
 * component: "credstore", "agent" and "wsm-pm".
 */
public interface IDiagnosticMBean
{
  /**
   * Checks the credential store and the key store with its sign and encryption keys.
   */
  boolean checkCredentialStoreAndKeystoreConfiguration();

  /**
   * Checks that policies are enforced on the diagnostic echo service at the address.
   */
  boolean checkPolicyEnforcementStatus(String address);

  /**
   * Checks that the policy manager answers and holds the predefined service policy.
   */
  boolean checkPolicyManagerStatus();

  Map<String, List<String>> retrieveMessages(boolean verbose);

  List<String> retrieveMessages(String component, boolean verbose);

  Map<String, List<String>> retrieveDiagnosisMessages();

  List<String> retrieveDiagnosisMessages(String component);
}
