/*
 * Stand-in for the maker's policy model library (oracle.wsm.policy.model), not available outside its product:
 * a policy set read from or written as its XML text, an sca:PolicySet with attributes name, appliesTo and
 * attachTo, holding wsp:PolicyReference children and policies (wsp:Policy children).
 */
package oracle.wsm.policy.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.wsm.constraint.RuntimeContext;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.validation.IValidationError;

import org.w3c.dom.Element;

public class PolicySet implements IPolicySet
{
  private static final long serialVersionUID = 1L;

  static final String SCA_NS = "http://docs.oasis-open.org/ns/opencsa/sca/200903";

  private final String xml;
  private final List<IPolicyReference> references = new ArrayList<IPolicyReference>();
  private final List<IPolicy> policies = new ArrayList<IPolicy>();

  /**
   * Reads a policy set.
   * @throws IllegalArgumentException if the text is not a well-formed sca:PolicySet
   */
  public PolicySet(String xml)
  {
    Element root = Policy.parse(xml, SCA_NS, "PolicySet");
    this.xml = xml;
    for (Element reference : Policy.children(root, Policy.WSP_NS, "PolicyReference")) {
      references.add(new PolicyReference(reference.getAttribute("URI")));
    }
    for (Element policy : Policy.children(root, Policy.WSP_NS, "Policy")) {
      policies.add(new Policy(Policy.write(policy)));
    }
  }

  /**
   * Writes a policy set; attributes that are null are left out.
   */
  public PolicySet(String name, String appliesTo, String attachTo, List<String> references, List<IPolicy> policies)
  {
    this(write(name, appliesTo, attachTo, references, policies));
  }

  private static String write(String name, String appliesTo, String attachTo, List<String> references,
                              List<IPolicy> policies)
  {
    Element root = Policy.parse("<sca:PolicySet xmlns:sca=\"" + SCA_NS + "\" xmlns:wsp=\"" + Policy.WSP_NS + "\"/>",
                                SCA_NS, "PolicySet");
    String[][] attributes = { { "name", name }, { "appliesTo", appliesTo }, { "attachTo", attachTo } };
    for (String[] attribute : attributes) {
      if (attribute[1] != null) {
        root.setAttribute(attribute[0], attribute[1]);
      }
    }
    for (IPolicy policy : policies) {
      root.appendChild(root.getOwnerDocument().importNode(Policy.parse(policy.toString(), Policy.WSP_NS, "Policy"), true));
    }
    return new PolicySet(Policy.write(root)).withReferences(references).xml;
  }

  @Override
  public List<IPolicyReference> getPolicyReferences()
  {
    return Collections.unmodifiableList(references);
  }

  @Override
  public List<IPolicy> getPolicies()
  {
    return Collections.unmodifiableList(policies);
  }

  /**
   * Returns this policy set referring to the given policy URIs in that order; the references it
   * has already keep their status and property overrides.
   */
  public PolicySet withReferences(List<String> uris)
  {
    Element root = Policy.parse(xml, SCA_NS, "PolicySet");
    Map<String, Element> kept = new HashMap<String, Element>();
    for (Element reference : Policy.children(root, Policy.WSP_NS, "PolicyReference")) {
      kept.put(reference.getAttribute("URI"), (Element)root.removeChild(reference));
    }
    for (String uri : uris) {
      Element reference = kept.get(uri);
      if (reference == null) {
        reference = root.getOwnerDocument().createElementNS(Policy.WSP_NS, "wsp:PolicyReference");
        reference.setAttribute("URI", uri);
      }
      root.appendChild(reference);
    }
    return new PolicySet(Policy.write(root));
  }

  /**
   * Returns the errors of the set's policies: two policies of one category.
   */
  @Override
  public List<IValidationError> getErrors(RuntimeContext context)
  {
    List<IValidationError> errors = new ArrayList<IValidationError>();
    Map<String, String> byCategory = new LinkedHashMap<String, String>();
    for (IPolicy policy : policies) {
      String other = byCategory.put(policy.getCategory(), policy.getName());
      if (other != null) {
        errors.add(new ValidationError("WSM-01700", "The policies " + other + " and " + policy.getName()
                                       + " are both of category " + policy.getCategory(), policy.getName()));
      }
    }
    return errors;
  }

  /** Returns the policy set's XML text. */
  @Override
  public String toString()
  {
    return xml;
  }

  private static class ValidationError implements IValidationError
  {
    private final String code;
    private final String message;
    private final String context;

    ValidationError(String code, String message, String context)
    {
      this.code = code;
      this.message = message;
      this.context = context;
    }

    @Override
    public String getErrorCode()
    {
      return code;
    }

    @Override
    public String getErrorMessage()
    {
      return message;
    }

    @Override
    public String getErrorContext()
    {
      return context;
    }
  }
}
