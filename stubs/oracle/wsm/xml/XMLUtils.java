/*
 * Stand-in for the maker's XML utilities (oracle.wsm.xml), not available outside its product:
 * document builder factories.
 */
package oracle.wsm.xml;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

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
   * Has the factory validate against those of the named schemas that ship on the class path,
   * under oracle/wsm/xml/.
   * @throws IllegalArgumentException if a schema cannot be read
   */
  public static void configureBuilderSchema(DocumentBuilderFactory factory, String[] schemas)
  {
    List<Source> sources = new ArrayList<Source>();
    for (String schema : schemas) {
      URL url = XMLUtils.class.getResource(schema);
      if (url != null) {
        sources.add(new StreamSource(url.toString()));
      }
    }
    if (!sources.isEmpty()) {
      try {
        factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                                       .newSchema(sources.toArray(new Source[0])));
      } catch (SAXException e) {
        throw new IllegalArgumentException("Cannot read the schemas " + sources, e);
      }
    }
  }
}
