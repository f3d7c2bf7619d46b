/*
 * Stand-in for the maker's web services library (oracle.webservices), not available outside its product:
 * the SAAJ message factory.
 */
package oracle.webservices.soap;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;

public class OracleSAAJFactory
{
  public static MessageFactory newMessageFactory(String protocol) throws SOAPException
  {
    throw new UnsupportedOperationException("diagnostics: checkPolicyEnforcementStatus");
  }
}
