/*
 * Resolves the policies that policy subjects refer to into a single policy set, and can record
 * those references as each subject's attachment entries. Every public lookup first turns its input
 * into a map from resource pattern to policy URIs, using a single null key when there is no
 * subject. It then hands the map to policies, which reads each URI's tip through the inherited
 * read, applies configuration, and collects the results in first-seen order. The string variants
 * return the set's toString, and deleting entries calls the inherited attach with an empty list.
 */
package oracle.wsm.policymanager.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policy.model.impl.Policy;
import oracle.wsm.policy.model.impl.PolicySet;
import oracle.wsm.policymanager.IPolicyAccessService;
import oracle.wsm.policymanager.IStringPolicyAccessService;
import oracle.wsm.policymanager.PolicyManagerException;

/**
 * Access to the policies that policy subjects refer to.
 */
public class PolicyAccessService extends QueryService implements IPolicyAccessService, IStringPolicyAccessService
{
  private static final long serialVersionUID = 1L;

  public IPolicySet getPolicies(Map<IPolicySubject, List<IPolicyReference>> polSubjectPolRefMap,
      boolean synchronizeAttachmentEntries, boolean includeConfigs) throws PolicyManagerException
  {
    Map<String, List<String>> references = new LinkedHashMap<String, List<String>>();
    for (Map.Entry<IPolicySubject, List<IPolicyReference>> entry : polSubjectPolRefMap.entrySet()) {
      // Two subjects with the same resource pattern share one map key, so the later subject's URI
      // list replaces the earlier one.
      references.put(entry.getKey().getResourcePattern(), uris(entry.getValue()));
    }
    return policies(references, synchronizeAttachmentEntries, includeConfigs);
  }

  public String getPoliciesAsStrings(Map<String, List<String>> polSubjectPolRefMap,
      boolean synchronizeAttachmentEntries, boolean includeConfigs) throws PolicyManagerException
  {
    return policies(polSubjectPolRefMap, synchronizeAttachmentEntries, includeConfigs).toString();
  }

  public IPolicySet getPoliciesByPolicyReferencesMap(List<IPolicyReference> polRefs, boolean includeConfigs)
      throws PolicyManagerException
  {
    // The null key marks references that belong to no subject, so policies uses each policy's own
    // properties and never synchronizes usage.
    return policies(Collections.singletonMap((String)null, uris(polRefs)), false, includeConfigs);
  }

  public String getPoliciesAsStringsByPolicyReferencesMap(List<String> polRefStrs, boolean includeConfigs)
      throws PolicyManagerException
  {
    return policies(Collections.singletonMap((String)null, polRefStrs), false, includeConfigs).toString();
  }

  public void deleteAttachmentEntries(List<IPolicySubject> policySubject) throws PolicyManagerException
  {
    for (IPolicySubject subject : policySubject) {
      // An empty URI list makes attach delete the subject's usage record instead of writing one.
      attach(subject.getResourcePattern(), Collections.<String>emptyList());
    }
  }

  /**
   * Returns the policies that the subjects (null: none) refer to, each once, with their
   * configurable properties if asked: the values that apply to the subject, else their defaults.
   */
  private PolicySet policies(Map<String, List<String>> references, boolean synchronize, boolean includeConfigs)
      throws PolicyManagerException
  {
    // The LinkedHashSet keeps first-read order and drops a policy that equals one already added,
    // for example when two subjects refer to the same URI.
    Set<IPolicy> policies = new LinkedHashSet<IPolicy>();
    for (Map.Entry<String, List<String>> entry : references.entrySet()) {
      String subject = entry.getKey();
      for (String uri : entry.getValue()) {
        // read throws WSM-02141 for a URI with no document under /policies, which aborts the whole
        // lookup.
        Policy policy = new Policy(read(POLICIES, uri));
        // Without includeConfigs the config is null. With no subject it is the policy's own
        // properties. Otherwise the algorithm job supplies the subject's overrides, and any
        // failure there is wrapped as WSM-02142 naming the subject.
        Map<String, String> config = !includeConfigs ? null : subject == null ? policy.getProperties()
          : call(subject, () -> algorithms.retrievePolicyConfigOverrides(subject, uri));
        policies.add(policy.configure(config));
      }
    }
    // Synchronizing runs only after every policy has been read, so a missing or failing policy
    // stops the call before any usage record is written.
    for (Map.Entry<String, List<String>> entry : references.entrySet()) {
      if (synchronize && entry.getKey() != null) {
        attach(entry.getKey(), entry.getValue());
      }
    }
    // The set carries no name, applies-to or attach-to expression and no references, only the
    // resolved policies.
    return new PolicySet(null, null, null, Collections.<String>emptyList(), new ArrayList<IPolicy>(policies));
  }
}
