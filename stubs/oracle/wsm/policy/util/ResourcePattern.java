/*
 * Stand-in for the maker's policy library (oracle.wsm.policy), not available outside its
 * product: a policy subject's resource pattern, "term=value" pairs joined by ",", one of them
 * resource-type.
 */
package oracle.wsm.policy.util;

public class ResourcePattern
{
  /** The types of subject, by resource type. */
  public enum SubjectType
  {
    APPLICATION("application"), WS_SERVICE("ws-service"), WS_CLIENT("ws-client");

    private final String resourceType;

    SubjectType(String resourceType)
    {
      this.resourceType = resourceType;
    }

    public String getResourceType()
    {
      return resourceType;
    }
  }

  private final String resourcePattern;

  public ResourcePattern(SubjectType type)
  {
    this("resource-type=" + type.getResourceType());
  }

  public ResourcePattern(String resourcePattern)
  {
    this.resourcePattern = resourcePattern;
  }

  public String getResourcePattern()
  {
    return resourcePattern;
  }
}
