/*
 * Stand-in for the maker's policy library (oracle.wsm.policy.metadata), not available outside its product:
 * the policy references attached to a subject.
 */
package oracle.wsm.policy.metadata;

import java.util.List;

import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.util.ResourcePattern;

public class SimpleSubjectMetadata implements ISubjectMetadata
{
  private final List<IPolicyReference> references;
  private final ResourcePattern resourcePattern;
  private final String name;

  public SimpleSubjectMetadata(List<IPolicyReference> references, ResourcePattern resourcePattern, String name)
  {
    this.references = references;
    this.resourcePattern = resourcePattern;
    this.name = name;
  }

  public List<IPolicyReference> getReferences()
  {
    return references;
  }

  public ResourcePattern getResourcePattern()
  {
    return resourcePattern;
  }

  public String getName()
  {
    return name;
  }
}
