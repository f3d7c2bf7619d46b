/*
 * Stand-in for the maker's policy model library (oracle.wsm.policy.model), not available outside its product:
 * a policy or assertion template read from its XML text, a wsp:Policy whose orawsp:Property children
 * are its configurable properties. The XML helpers serve the other model classes too.
 */
package oracle.wsm.policy.model.impl;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.wsm.policy.model.IAssertionTemplate;
import oracle.wsm.policy.model.IPolicy;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Policy implements IPolicy, IAssertionTemplate
{
  private static final long serialVersionUID = 1L;

  static final String WSP_NS = "http://www.w3.org/ns/ws-policy";
  static final String ORAWSP_NS = "http://schemas.oracle.com/ws/2006/01/policy";

  private final String xml;
  private final String name;
  private final String category;
  private final Map<String, String> properties = new LinkedHashMap<String, String>();

  /**
   * Reads a policy or assertion template.
   * @throws IllegalArgumentException if the text is not a well-formed wsp:Policy
   */
  public Policy(String xml)
  {
    Element root = parse(xml, WSP_NS, "Policy");
    this.xml = xml;
    name = root.getAttribute("Name");
    category = root.getAttributeNS(ORAWSP_NS, "category");
    for (Element property : children(root, ORAWSP_NS, "Property")) {
      properties.put(property.getAttribute("name"), property.getAttribute("value"));
    }
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getCategory()
  {
    return category;
  }

  @Override
  public Map<String, String> getProperties()
  {
    return Collections.unmodifiableMap(properties);
  }

  /**
   * Returns this policy with the values given for its configurable properties; null leaves its
   * configurable properties out.
   */
  public Policy configure(Map<String, String> values)
  {
    Element root = parse(xml, WSP_NS, "Policy");
    for (Element property : children(root, ORAWSP_NS, "Property")) {
      if (values == null) {
        root.removeChild(property);
      } else if (values.containsKey(property.getAttribute("name"))) {
        property.setAttribute("value", values.get(property.getAttribute("name")));
      }
    }
    return new Policy(write(root));
  }

  /** Returns the policy's XML text. */
  @Override
  public String toString()
  {
    return xml;
  }

  @Override
  public boolean equals(Object other)
  {
    return other != null && other.getClass() == getClass() && xml.equals(other.toString());
  }

  @Override
  public int hashCode()
  {
    return xml.hashCode();
  }

  /** Parses a document whose root must be {ns}local. */
  static Element parse(String xml, String ns, String local)
  {
    Element root;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalArgumentException("Not a well-formed document: " + e.getMessage(), e);
    }
    if (!ns.equals(root.getNamespaceURI()) || !local.equals(root.getLocalName())) {
      throw new IllegalArgumentException("Not a {" + ns + "}" + local + " document");
    }
    return root;
  }

  /** Returns the child elements {ns}local of an element. */
  static List<Element> children(Element parent, String ns, String local)
  {
    List<Element> children = new ArrayList<Element>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (ns.equals(child.getNamespaceURI()) && local.equals(child.getLocalName())) {
        children.add((Element)child);
      }
    }
    return children;
  }

  /** Writes an element as a document's XML text. */
  static String write(Element element)
  {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter text = new StringWriter();
      transformer.transform(new DOMSource(element), new StreamResult(text));
      return text.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
