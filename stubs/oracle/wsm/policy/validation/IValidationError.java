/*
 * Stand-in for the maker's policy library (oracle.wsm.policy), not available outside its product:
 * an error found by validation.
 */
package oracle.wsm.policy.validation;

public interface IValidationError
{
  String getErrorCode();

  String getErrorMessage();

  String getErrorContext();
}
