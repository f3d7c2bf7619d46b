/*
 * Stand-in for the maker's policy access library (oracle.wsm.policyaccess), not available outside its product:
 * the policy sets of subjects, read from the repository.
 */
package oracle.wsm.policyaccess;

import java.util.List;
import java.util.Map;

import oracle.wsm.policy.metadata.ISubjectMetadata;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.repository.RepositoryAccessor;

public class PolicyAccessPoint
{
  private final RepositoryAccessor accessor;

  public PolicyAccessPoint(RepositoryAccessor accessor)
  {
    this.accessor = accessor;
  }

  public Map<ISubjectMetadata, IPolicySet> retrievePolicySets(List<ISubjectMetadata> subjects)
  {
    throw new UnsupportedOperationException("diagnostics: checkPolicyEnforcementStatus");
  }
}
