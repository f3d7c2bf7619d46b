/*
 * Stand-in for the maker's policy model library (oracle.wsm.policy.model), not available outside its product:
 * a set of policies, with its validation.
 */
package oracle.wsm.policy.model;

import java.io.Serializable;
import java.util.List;

import oracle.wsm.constraint.RuntimeContext;
import oracle.wsm.policy.validation.IValidationError;

public interface IPolicySet extends Serializable
{
  List<IValidationError> getErrors(RuntimeContext context);

  /** The policies that the set holds. */
  List<IPolicy> getPolicies();

  /** The policies that the set refers to. */
  List<IPolicyReference> getPolicyReferences();
}
