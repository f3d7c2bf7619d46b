/*
 * Stand-in for the maker's policy model library (oracle.wsm.policy.model), not available outside its product:
 * a reference to a policy by its URI.
 */
package oracle.wsm.policy.model;

import java.io.Serializable;

public interface IPolicyReference extends Serializable
{
  String getURI();
}
