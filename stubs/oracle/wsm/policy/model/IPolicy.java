/*
 * Stand-in for the maker's policy model library (oracle.wsm.policy.model), not available outside its product:
 * a policy, a wsp:Policy document; toString() gives its XML text.
 */
package oracle.wsm.policy.model;

import java.io.Serializable;
import java.util.Map;

public interface IPolicy extends Serializable
{
  /** The policy's name, its URI (attribute Name). */
  String getName();

  /** Its category (orawsp:category), e.g. security. */
  String getCategory();

  /** Its configurable properties (orawsp:Property), name to value. */
  Map<String, String> getProperties();
}
