/*
 * Stand-in for the maker's XML utilities (oracle.wsm.xml), not available outside its product:
 * document builder factories.
 */
package oracle.wsm.xml;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLUtils
{
  public static DocumentBuilderFactory getDocBuilderFactoryToUse(boolean validating)
  {
    throw new UnsupportedOperationException("diagnostics: checkPolicyEnforcementStatus");
  }

  public static void configureBuilderSchema(DocumentBuilderFactory factory, String[] schemas)
  {
    throw new UnsupportedOperationException("diagnostics: checkPolicyEnforcementStatus");
  }
}
