/*
 * Stand-in for the maker's policy model library (oracle.wsm.policy.model), not available outside its product:
 * a reference to a policy by its URI.
 */
package oracle.wsm.policy.model.impl;

import oracle.wsm.policy.model.IPolicyReference;

public class PolicyReference implements IPolicyReference
{
  private static final long serialVersionUID = 1L;

  private final String uri;

  public PolicyReference(String uri)
  {
    this.uri = uri;
  }

  @Override
  public String getURI()
  {
    return uri;
  }
}
