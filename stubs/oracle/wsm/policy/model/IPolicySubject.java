/*
 * Stand-in for the maker's policy model library (oracle.wsm.policy.model), not available outside its product:
 * a policy subject, named by its resource pattern.
 */
package oracle.wsm.policy.model;

import java.io.Serializable;

public interface IPolicySubject extends Serializable
{
  /** The subject's resource pattern: "term=value" pairs joined by ",", one of them resource-type. */
  String getResourcePattern();
}
