/*
 * Stand-in for the maker's policy import library (oracle.wsm.policyimport), not available outside its
 * product: whether policies are compatible with a WSDL, and why not.
 */
package oracle.wsm.policyimport.compatibility;

import java.io.Serializable;
import java.util.List;

public interface IPolicyCompatibilityResult extends Serializable
{
  /** Whether the policies are compatible: no message. */
  boolean isCompatible();

  /** Why they are not. */
  List<String> getMessages();
}
