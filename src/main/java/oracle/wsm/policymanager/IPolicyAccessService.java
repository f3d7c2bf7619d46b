package oracle.wsm.policymanager;

import java.util.List;
import java.util.Map;

import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.IPolicySubject;

/**
 * Access to the policies that policy subjects refer to.
 */
public interface IPolicyAccessService
{
  /**
   * Returns the policies that the subjects refer to, each once.
   * @param synchronizeAttachmentEntries whether to record the references as the subjects' attachment entries
   * @param includeConfigs whether to give the policies' configurable properties, with the values
   *        that apply to the subject
   * @throws PolicyManagerException for a policy that is not in the repository
   */
  IPolicySet getPolicies(Map<IPolicySubject, List<IPolicyReference>> polSubjectPolRefMap,
      boolean synchronizeAttachmentEntries, boolean includeConfigs) throws PolicyManagerException;

  /**
   * Returns the referenced policies, each once; see {@link #getPolicies}.
   */
  IPolicySet getPoliciesByPolicyReferencesMap(List<IPolicyReference> polRefs, boolean includeConfigs)
      throws PolicyManagerException;

  /**
   * Deletes the attachment entries of the subjects.
   */
  void deleteAttachmentEntries(List<IPolicySubject> policySubject) throws PolicyManagerException;
}
