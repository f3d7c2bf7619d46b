/*
 * Stand-in for the maker's policy model library (oracle.wsm.policy.model), not available outside its product:
 * a set of policies, with its validation.
 */
package oracle.wsm.policy.model;

import java.util.List;

import oracle.wsm.constraint.RuntimeContext;
import oracle.wsm.policy.validation.IValidationError;

public interface IPolicySet
{
  List<IValidationError> getErrors(RuntimeContext context);
}
