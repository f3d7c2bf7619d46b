/*
 * Stand-in for the maker's policy import library (oracle.wsm.policyimport), not available outside its
 * product: whether policies are compatible with a WSDL, and why not.
 */
package oracle.wsm.policyimport.compatibility;

import java.util.ArrayList;
import java.util.List;

public class PolicyCompatibilityResult implements IPolicyCompatibilityResult
{
  private static final long serialVersionUID = 1L;

  private final List<String> messages;

  /** A result with the reasons of incompatibility; none: compatible. */
  public PolicyCompatibilityResult(List<String> messages)
  {
    this.messages = new ArrayList<String>(messages);
  }

  @Override
  public boolean isCompatible()
  {
    return messages.isEmpty();
  }

  @Override
  public List<String> getMessages()
  {
    return messages;
  }
}
