/*
 * Stand-in for the maker's web services library (oracle.webservices), not available outside its product:
 * the SAAJ message factory.
 */
package oracle.webservices.soap;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;

public class OracleSAAJFactory
{
  /**
   * Returns the SAAJ message factory of the protocol, e.g. SOAPConstants.SOAP_1_1_PROTOCOL.
   */
  public static MessageFactory newMessageFactory(String protocol) throws SOAPException
  {
    return MessageFactory.newInstance(protocol);
  }
}
