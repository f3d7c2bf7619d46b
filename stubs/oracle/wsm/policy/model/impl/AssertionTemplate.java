/*
 * Stand-in for the maker's policy model library (oracle.wsm.policy.model), not available outside its product:
 * an assertion template read from its XML text.
 */
package oracle.wsm.policy.model.impl;

import oracle.wsm.policy.model.IAssertionTemplate;

public class AssertionTemplate extends Policy implements IAssertionTemplate
{
  private static final long serialVersionUID = 1L;

  /**
   * Reads an assertion template.
   * @throws IllegalArgumentException if the text is not a well-formed wsp:Policy
   */
  public AssertionTemplate(String xml)
  {
    super(xml);
  }
}
