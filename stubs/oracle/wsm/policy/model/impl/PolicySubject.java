/*
 * Stand-in for the maker's policy model library (oracle.wsm.policy.model), not available outside its product:
 * a policy subject, named by its resource pattern.
 */
package oracle.wsm.policy.model.impl;

import oracle.wsm.policy.model.IPolicySubject;

public class PolicySubject implements IPolicySubject
{
  private static final long serialVersionUID = 1L;

  private final String resourcePattern;

  public PolicySubject(String resourcePattern)
  {
    this.resourcePattern = resourcePattern;
  }

  @Override
  public String getResourcePattern()
  {
    return resourcePattern;
  }
}
