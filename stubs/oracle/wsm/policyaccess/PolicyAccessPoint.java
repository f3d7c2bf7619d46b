/*
 * Stand-in for the maker's policy access library (oracle.wsm.policyaccess), not available outside its product:
 * the policy sets of subjects, read from the repository. A subject's policy set holds the tips of
 * the policies it references that are in the repository as well-formed wsp:Policy documents; a
 * subject that has none of them has no policy set. The set validates as PolicySet does.
 */
package oracle.wsm.policyaccess;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.wsm.policy.metadata.ISubjectMetadata;
import oracle.wsm.policy.metadata.SimpleSubjectMetadata;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.impl.Policy;
import oracle.wsm.policy.model.impl.PolicySet;
import oracle.wsm.repository.RepositoryAccessor;

public class PolicyAccessPoint
{
  private final RepositoryAccessor accessor;

  public PolicyAccessPoint(RepositoryAccessor accessor)
  {
    this.accessor = accessor;
  }

  /**
   * Returns the policy sets of the subjects (SimpleSubjectMetadata) that have one.
   */
  public Map<ISubjectMetadata, IPolicySet> retrievePolicySets(List<ISubjectMetadata> subjects)
  {
    Map<ISubjectMetadata, IPolicySet> sets = new HashMap<ISubjectMetadata, IPolicySet>();
    for (ISubjectMetadata subject : subjects) {
      List<String> uris = new ArrayList<String>();
      List<IPolicy> policies = new ArrayList<IPolicy>();
      for (IPolicyReference reference : ((SimpleSubjectMetadata)subject).getReferences()) {
        String path = "/policies/" + reference.getURI();
        try {
          String text = accessor.read(path, accessor.getTip(path));
          if (text != null) {
            policies.add(new Policy(text));
            uris.add(reference.getURI());
          }
        } catch (IllegalArgumentException e) {
          // not a policy: the subject does not have it
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
      if (!policies.isEmpty()) {
        sets.put(subject, new PolicySet(null, null, null, uris, policies));
      }
    }
    return sets;
  }
}
