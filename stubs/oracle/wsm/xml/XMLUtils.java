/*
 * Stand-in for the maker's XML utilities (oracle.wsm.xml), not available outside its product:
 * document builder factories.
 */
package oracle.wsm.xml;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLUtils
{
  /**
   * Returns a new document builder factory that does or does not validate.
   */
  public static DocumentBuilderFactory getDocBuilderFactoryToUse(boolean validating)
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(validating);
    return factory;
  }

  /**
   * Would have the factory validate against the named schemas of the maker's deployment
   * descriptors; those schemas do not ship here, so the factory is left as it is.
   */
  public static void configureBuilderSchema(DocumentBuilderFactory factory, String[] schemas)
  {
  }
}
