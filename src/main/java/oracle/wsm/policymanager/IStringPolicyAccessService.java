package oracle.wsm.policymanager;

import java.util.List;
import java.util.Map;

/**
 * {@link IPolicyAccessService} with subjects as resource patterns, references as policy URIs,
 * and the policies as the XML text of a policy set that holds them.
 */
public interface IStringPolicyAccessService
{
  /**
   * See {@link IPolicyAccessService#getPolicies}.
   */
  String getPoliciesAsStrings(Map<String, List<String>> polSubjectPolRefMap, boolean synchronizeAttachmentEntries,
      boolean includeConfigs) throws PolicyManagerException;

  /**
   * See {@link IPolicyAccessService#getPoliciesByPolicyReferencesMap}.
   */
  String getPoliciesAsStringsByPolicyReferencesMap(List<String> polRefStrs, boolean includeConfigs)
      throws PolicyManagerException;
}
