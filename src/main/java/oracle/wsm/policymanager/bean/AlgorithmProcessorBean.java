package oracle.wsm.policymanager.bean;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import oracle.wsm.policymanager.IAlgorithmProcessor;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.search.SearchExpression;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The algorithm processor jobs of the policy manager, over the policy repository; the EJB and MBean
 * façades extend it.
 * <p>
 * A resource pattern (policy subject) is "term=value" pairs joined by ",", one of them resource-type
 * ({@code resource-type=ws-service,domain=base_domain,application=app1}); as a map, term to value. An
 * attachTo expression is functions {@code Term('value')} joined by " and "
 * ({@code Domain('base_domain') and Application('*')}); as a map, function to value. A function
 * matches the subject's term of the same name, ignoring case: "*" in its value matches any run of
 * characters, and the value "*" also matches a subject without that term.
 * <p>
 * A malformed argument is an IllegalArgumentException; a policy that an argument names and the
 * repository does not hold is an IOException (WSM-02106).
 */
public class AlgorithmProcessorBean extends AbstractBean implements IAlgorithmProcessor
{
  private static final String CLASSNAME = AlgorithmProcessorBean.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  /** The term of a resource pattern that names its resource type. */
  public static final String RESOURCE_TYPE = "resource-type";

  private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
  private static final Pattern FUNCTION =
    Pattern.compile("\\s*([A-Za-z][\\w-]*)\\s*\\(\\s*'([^']*)'\\s*\\)\\s*(?:(and)\\s+|$)");

  /** The terms of resource patterns, with their descriptions. */
  private static final Map<String, String> TERMS = new LinkedHashMap<String, String>();
  static {
    TERMS.put(RESOURCE_TYPE, "The type of the policy subject, one of the resource types");
    TERMS.put("domain", "The name of the domain");
    TERMS.put("server", "The name of the server");
    TERMS.put("application", "The name of the application");
    TERMS.put("module", "The name of the module of the application");
    TERMS.put("service", "The qualified name of the web service, {namespace}name");
    TERMS.put("reference", "The name of the web service client's reference");
    TERMS.put("port", "The name of the port");
  }

  /** The fixed table of resource types. */
  private enum ResourceType
  {
    WS_SERVICE("ws-service", "A web service endpoint", true, "service",
               "domain,server,application,module,service,port", "security,management,reliability,addressing,mtom"),
    WS_CLIENT("ws-client", "A web service client", true, "client",
              "domain,server,application,module,reference,port", "security,management,reliability,addressing,mtom"),
    APPLICATION("application", "A deployed application, for the policy manager's own runtime checks", false, "*",
                "domain,server,application", "management");

    final String name;
    final String description;
    final boolean external;
    final String appliesTo;
    final String policyExpression;
    final String terms;
    final Set<String> categories;

    ResourceType(String name, String description, boolean external, String policyAttachTo, String terms,
                 String categories)
    {
      this.name = name;
      this.description = description;
      this.external = external;
      this.appliesTo = name + "()";
      this.policyExpression = "AttachTo('" + policyAttachTo + "')";
      this.terms = terms;
      this.categories = new TreeSet<String>(Arrays.asList(categories.split(",")));
    }
  }

  public AlgorithmProcessorBean()
  {
    super(CLASSNAME, LOGGER);
  }

  /**
   * Returns the effective policies of the subject, category to policy URI: one policy per category,
   * from the direct attachments (the first of a category wins) before the enabled references of the
   * policy sets that attach to the subject (see {@link #retrieveAttachedPolicySets}). References to
   * policies that the repository does not hold are skipped; direct attachments must be held.
   * @throws URISyntaxException if a direct attachment is not a valid relative URI
   */
  @Override
  public Map<String, String> calculateEffectivePolicies(Map<String, String> policySubject, List<String> directAttachments)
    throws IOException, URISyntaxException
  {
    Map<String, String> policies = new TreeMap<String, String>();
    for (String uri : directAttachments == null ? Collections.<String>emptyList() : directAttachments) {
      if (new URI(uri).isAbsolute()) {
        throw new URISyntaxException(uri, "Not a relative URI");
      }
      policies.putIfAbsent(getCategory(requirePolicy(uri)), uri);
    }
    for (Element policySet : retrieveAttachedPolicySets(policySubject)) {
      for (String uri : getEnabledReferences(policySet).keySet()) {
        Element policy = readPolicy(uri);
        if (policy != null) {
          policies.putIfAbsent(getCategory(policy), uri);
        }
      }
    }
    return policies;
  }

  /**
   * As {@link #calculateEffectivePolicies(Map, List)}, for the subject as a resource pattern string.
   */
  @Override
  public Map<String, String> calculateEffectivePolicies(String policySubject, List<String> directAttachments)
    throws IOException, URISyntaxException
  {
    return calculateEffectivePolicies(convertResourcePattern(policySubject), directAttachments);
  }

  /**
   * As {@link #calculateEffectivePolicies(Map, List)}, the direct attachments being the keys (policy
   * URIs) of a map of their property overrides, which do not change which policies are effective.
   */
  @Override
  public Map<String, String> calculateEffectivePolicies(String policySubject,
                                                        Map<String, Map<String, String>> directAttachments)
    throws IOException, URISyntaxException
  {
    return calculateEffectivePolicies(convertResourcePattern(policySubject), directAttachments == null ? null
                                      : new ArrayList<String>(directAttachments.keySet()));
  }

  /**
   * Returns the attachTo expression of the functions (function to value), in alphabetical order.
   */
  @Override
  public String convertExpression(Map<String, String> functions)
  {
    if (functions == null || functions.isEmpty()) {
      throw new IllegalArgumentException("An attachTo expression needs at least one function");
    }
    StringBuilder expression = new StringBuilder();
    for (String function : new TreeSet<String>(functions.keySet())) {
      String value = functions.get(function);
      if (!function.matches("[A-Za-z][\\w-]*") || value == null || value.contains("'")) {
        throw new IllegalArgumentException("Not a function of an attachTo expression: " + function + "=" + value);
      }
      expression.append(expression.length() == 0 ? "" : " and ").append(function).append("('").append(value).append("')");
    }
    return expression.toString();
  }

  /**
   * Returns the functions of the attachTo expression, function to value, in their order.
   */
  @Override
  public Map<String, String> convertExpression(String expression)
  {
    Map<String, String> functions = new LinkedHashMap<String, String>();
    Matcher matcher = FUNCTION.matcher(expression == null ? "" : expression);
    boolean more = true;
    for (int end = 0; more; end = matcher.end()) {
      if (!matcher.region(end, matcher.regionEnd()).lookingAt()
          || functions.put(matcher.group(1), matcher.group(2)) != null) {
        throw new IllegalArgumentException("Not an attachTo expression (Term('value') and ...) at offset " + end
                                           + ": " + expression);
      }
      more = matcher.group(3) != null;
    }
    return functions;
  }

  /**
   * Returns the resource pattern string of the terms (term to value): resource-type first, then
   * the other terms in alphabetical order, as the usage records' subjects
   * ({@link UsageTrackerBean#subjectKey}).
   */
  @Override
  public String convertResourcePattern(Map<String, String> terms)
  {
    checkResourceType(terms, terms);
    for (Map.Entry<String, String> term : terms.entrySet()) {
      String value = term.getValue();
      if (term.getKey().trim().isEmpty() || term.getKey().contains("=") || value == null
          || (term.getKey() + value).contains(",")) {
        throw new IllegalArgumentException("Not a term of a resource pattern: " + term);
      }
    }
    return UsageTrackerBean.subjectKey(terms);
  }

  /**
   * Returns the terms of the resource pattern, term to value, in their order.
   */
  @Override
  public Map<String, String> convertResourcePattern(String resourcePattern)
  {
    try {
      Map<String, String> terms = UsageTrackerBean.subjectMap(resourcePattern);
      checkResourceType(terms, resourcePattern);
      return terms;
    } catch (ParseException e) {
      throw new IllegalArgumentException("Not a resource pattern (term=value,...): " + e.getMessage(), e);
    }
  }

  private static void checkResourceType(Map<String, String> terms, Object pattern)
  {
    if (terms == null || terms.get(RESOURCE_TYPE) == null || terms.get(RESOURCE_TYPE).trim().isEmpty()) {
      throw new IllegalArgumentException("A resource pattern needs a " + RESOURCE_TYPE + ": " + pattern);
    }
  }

  /**
   * Returns the URIs of the client policies of the repository that fit the service policies that the
   * WSDL names for the port (see {@link #retrieveCompatibleClientPolicies(Element, String, String)}),
   * sorted.
   */
  @Override
  public List<String> retrieveCompatibleClientPolicies(String wsdlDefinition, String serviceQNameAsString, String portName)
    throws IOException
  {
    Element definitions;
    try {
      definitions = parseDocument(wsdlDefinition);
    } catch (JAXBException e) {
      throw new IllegalArgumentException("WSDL: " + e.getMessage(), e);
    }
    Set<String> uris = new TreeSet<String>();
    for (Set<String> clientPolicies
         : retrieveCompatibleClientPolicies(definitions, serviceQNameAsString, portName).values()) {
      uris.addAll(clientPolicies);
    }
    return new ArrayList<String>(uris);
  }

  /**
   * Returns the client policies of the repository that fit the service policies that a WSDL names
   * with wsp:PolicyReference URI on the port or its binding, by category: category to client policy
   * URIs. The service policies must be in the repository.
   * @param definitions the root element of the WSDL (1.1)
   * @param serviceQName the service as {namespace}name or name; null for any
   * @param portName the port; null for the first
   * @throws IllegalArgumentException if the WSDL has no such port
   */
  public Map<String, Set<String>> retrieveCompatibleClientPolicies(Element definitions, String serviceQName, String portName)
    throws IOException
  {
    Element port = findPort(definitions, serviceQName, portName);
    List<Element> holders = new ArrayList<Element>(Collections.singletonList(port));
    String binding = port.getAttribute("binding").replaceFirst("^.*:", "");
    for (Element candidate : children(definitions, WSDL_NS, "binding")) {
      if (candidate.getAttribute("name").equals(binding)) {
        holders.add(candidate);
      }
    }
    Map<String, Element> clientPolicies = new TreeMap<String, Element>();
    for (Map.Entry<String, Element> policy : readDocuments("policies").entrySet()) {
      if ("client".equals(getAttachTo(policy.getValue()))) {
        clientPolicies.put(policy.getKey().substring("/policies/".length()), policy.getValue());
      }
    }
    Map<String, Set<String>> compatible = new TreeMap<String, Set<String>>();
    for (Element holder : holders) {
      for (Element reference : children(holder, null, "PolicyReference")) {
        Element servicePolicy = requirePolicy(reference.getAttribute("URI"));
        for (Map.Entry<String, Element> clientPolicy : clientPolicies.entrySet()) {
          if (isCompatible(clientPolicy.getValue(), servicePolicy)) {
            compatible.computeIfAbsent(getCategory(servicePolicy), category -> new TreeSet<String>())
              .add(clientPolicy.getKey());
          }
        }
      }
    }
    return compatible;
  }

  private static Element findPort(Element definitions, String serviceQName, String portName)
  {
    QName service = serviceQName == null ? null : QName.valueOf(serviceQName);
    for (Element candidate : children(definitions, WSDL_NS, "service")) {
      if (service == null || service.getLocalPart().equals(candidate.getAttribute("name"))
          && (service.getNamespaceURI().isEmpty()
              || service.getNamespaceURI().equals(definitions.getAttribute("targetNamespace")))) {
        for (Element port : children(candidate, WSDL_NS, "port")) {
          if (portName == null || portName.equals(port.getAttribute("name"))) {
            return port;
          }
        }
      }
    }
    throw new IllegalArgumentException("The WSDL has no port " + portName + " of service " + serviceQName);
  }

  /**
   * Returns whether the client policy fits the service policy: same category, and each of its
   * assertions among the service policy's.
   */
  public static boolean isCompatible(Element clientPolicy, Element servicePolicy)
  {
    return getCategory(clientPolicy).equals(getCategory(servicePolicy))
           && getAssertions(servicePolicy).containsAll(getAssertions(clientPolicy));
  }

  /**
   * Returns every term of resource patterns, term to description.
   */
  @Override
  public Map<String, String> retrieveResourcePatternTermDescriptions()
  {
    return new LinkedHashMap<String, String>(TERMS);
  }

  /**
   * Returns the appliesTo expression of each resource type (as in a policy set's appliesTo), resource
   * type to expression, e.g. ws-service to ws-service().
   */
  @Override
  public Map<String, String> retrieveResourceTypeAppliesToExpressions()
  {
    return table(type -> type.appliesTo, false);
  }

  /**
   * Returns the description of each resource type, resource type to description; externalOnly
   * leaves out the internal type "application".
   */
  @Override
  public Map<String, String> retrieveResourceTypeDescriptions(boolean externalOnly)
  {
    return table(type -> type.description, externalOnly);
  }

  /**
   * Returns the policy expression of each resource type, resource type to expression: an attachTo
   * style expression over the policies' orawsp:attachTo that the policies attached to the type
   * fit, e.g. ws-service to AttachTo('service').
   */
  @Override
  public Map<String, String> retrieveResourceTypePolicyExpressions()
  {
    return table(type -> type.policyExpression, false);
  }

  /**
   * Returns the terms of each resource type besides resource-type, resource type to terms joined
   * by ",", e.g. ws-service to domain,server,application,module,service,port.
   */
  @Override
  public Map<String, String> retrieveResourceTypeTerms(boolean externalOnly)
  {
    return table(type -> type.terms, externalOnly);
  }

  /** Returns a column of the resource type table, resource type to value. */
  private static Map<String, String> table(Function<ResourceType, String> column, boolean externalOnly)
  {
    Map<String, String> values = new LinkedHashMap<String, String>();
    for (ResourceType type : ResourceType.values()) {
      if (type.external || !externalOnly) {
        values.put(type.name, column.apply(type));
      }
    }
    return values;
  }

  /**
   * Returns the policy categories that the resource type of the pattern supports, sorted.
   */
  @Override
  public Set<String> retrieveSupportedCategories(String resourcePattern)
  {
    return new TreeSet<String>(resourceType(convertResourcePattern(resourcePattern)).categories);
  }

  private static ResourceType resourceType(Map<String, String> subject)
  {
    for (ResourceType type : ResourceType.values()) {
      if (type.name.equals(subject.get(RESOURCE_TYPE))) {
        return type;
      }
    }
    throw new IllegalArgumentException("Unknown resource type: " + subject.get(RESOURCE_TYPE));
  }

  /**
   * Returns the errors of a policy (not well formed, no Name or one that is not a relative URI, no
   * category, an attachTo other than service or client) or a policy set (not well formed, no name,
   * an appliesTo of no resource type, an attachTo that does not parse, a reference to a policy that
   * the repository does not hold); none if it is valid.
   */
  @Override
  public List<String> validateDocument(String document) throws IOException
  {
    List<String> errors = new ArrayList<String>();
    Element root;
    try {
      root = parseDocument(document);
    } catch (JAXBException e) {
      errors.add(e.getMessage());
      return errors;
    }
    String kind = "{" + root.getNamespaceURI() + "}" + root.getLocalName();
    if (kind.equals("{" + WSP_NS + "}Policy")) {
      checkName(root.getAttribute("Name"), errors);
      if (getCategory(root).isEmpty()) {
        errors.add("The policy has no orawsp:category");
      }
      if (!Arrays.asList("service", "client").contains(getAttachTo(root))) {
        errors.add("The policy's orawsp:attachTo is not service or client: " + getAttachTo(root));
      }
    } else if (kind.equals("{" + SCA_NS + "}PolicySet")) {
      checkName(root.getAttribute("name"), errors);
      if (!retrieveResourceTypeAppliesToExpressions().containsValue(root.getAttribute("appliesTo").replaceAll("\\s", ""))) {
        errors.add("The policy set's appliesTo names no resource type: " + root.getAttribute("appliesTo"));
      }
      try {
        convertExpression(root.getAttribute("attachTo"));
      } catch (IllegalArgumentException e) {
        errors.add(e.getMessage());
      }
      for (Element reference : children(root, WSP_NS, "PolicyReference")) {
        if (readPolicy(reference.getAttribute("URI")) == null) {
          errors.add(missing(reference.getAttribute("URI")));
        }
      }
    } else {
      errors.add("Not a policy or a policy set: " + kind);
    }
    return errors;
  }

  private static void checkName(String name, List<String> errors)
  {
    try {
      if (name.isEmpty() || new URI(name).isAbsolute()) {
        errors.add("The document has no name, or one that is not a relative URI: " + name);
      }
    } catch (URISyntaxException e) {
      errors.add("The document's name is not a relative URI: " + e.getMessage());
    }
  }

  /**
   * Returns the errors of each subject's policies, subject (resource pattern string) to errors, none
   * if they are valid: a malformed subject, an unknown resource type, a policy that the repository
   * does not hold, two policies of one category, a policy that does not fit the resource type's
   * policy expression (a client policy on a service or the reverse).
   */
  @Override
  public Map<String, List<String>> validatePolicyUsages(Map<String, List<String>> policySubjectsToValidate)
    throws IOException
  {
    Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
    for (Map.Entry<String, List<String>> usage : policySubjectsToValidate.entrySet()) {
      List<String> errors = new ArrayList<String>();
      result.put(usage.getKey(), errors);
      ResourceType type;
      try {
        type = resourceType(convertResourcePattern(usage.getKey()));
      } catch (IllegalArgumentException e) {
        errors.add(e.getMessage());
        continue;
      }
      Map<String, String> categories = new HashMap<String, String>();
      for (String uri : usage.getValue() == null ? Collections.<String>emptyList() : usage.getValue()) {
        Element policy = readPolicy(uri);
        if (policy == null) {
          errors.add(missing(uri));
          continue;
        }
        String other = categories.put(getCategory(policy), uri);
        if (other != null) {
          errors.add("Policies " + other + " and " + uri + " are both of category " + getCategory(policy));
        }
        if (!matches(convertExpression(type.policyExpression), Collections.singletonMap("attachTo", getAttachTo(policy)))) {
          errors.add("Policy " + uri + " attaches to a " + getAttachTo(policy) + ", not to a " + type.name);
        }
      }
    }
    return result;
  }

  /**
   * Returns the configurable properties of the policy (orawsp:Property), name to value: its defaults
   * as overridden by the enabled references to it of the policy sets that attach to the context,
   * the more specific policy set winning.
   * @param context the subject, as a resource pattern string
   */
  @Override
  public Map<String, String> retrievePolicyConfigOverrides(String context, String policyURI) throws IOException
  {
    Map<String, String> properties = getProperties(requirePolicy(policyURI));
    List<Element> policySets = retrieveAttachedPolicySets(convertResourcePattern(context));
    Collections.reverse(policySets);
    for (Element policySet : policySets) {
      Map<String, String> overrides = getEnabledReferences(policySet).get(policyURI);
      if (overrides != null) {
        overrides.keySet().retainAll(properties.keySet());
        properties.putAll(overrides);
      }
    }
    return properties;
  }

  /**
   * Returns the policy sets of the repository that attach to the subject (term to value): their
   * appliesTo is its resource type's and their attachTo matches it. The more specific (fewer "*"
   * in attachTo) come first, then by path. Policy sets whose attachTo does not parse are skipped.
   */
  private List<Element> retrieveAttachedPolicySets(Map<String, String> subject) throws IOException
  {
    ResourceType type = resourceType(subject);
    List<Element> policySets = new ArrayList<Element>();
    for (Map.Entry<String, Element> policySet : readDocuments("policysets").entrySet()) {
      Element element = policySet.getValue();
      try {
        if (type.appliesTo.equals(element.getAttribute("appliesTo").replaceAll("\\s", ""))
            && matches(convertExpression(element.getAttribute("attachTo")), subject)) {
          policySets.add(element);
        }
      } catch (IllegalArgumentException e) {
        LOGGER.warning("Policy set " + policySet.getKey() + " skipped: " + e.getMessage());
      }
    }
    policySets.sort(Comparator.comparingLong(
      element -> element.getAttribute("attachTo").chars().filter(c -> c == '*').count()));
    return policySets;
  }

  /**
   * Returns whether the functions of an attachTo expression (function to value) match the subject's
   * terms (term to value), as the class comment says.
   */
  private static boolean matches(Map<String, String> functions, Map<String, String> subject)
  {
    for (Map.Entry<String, String> function : functions.entrySet()) {
      String value = null;
      for (Map.Entry<String, String> term : subject.entrySet()) {
        if (term.getKey().equalsIgnoreCase(function.getKey())) {
          value = term.getValue();
        }
      }
      StringBuilder regex = new StringBuilder();
      for (String literal : function.getValue().split("\\*", -1)) {
        regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(literal));
      }
      if (!function.getValue().equals("*") && (value == null || !value.matches(regex.toString()))) {
        return false;
      }
    }
    return true;
  }

  /** Returns the policy's category (orawsp:category), "" if it has none. */
  public static String getCategory(Element policy)
  {
    return policy.getAttributeNS(ORAWSP_NS, "category");
  }

  /** Returns what the policy attaches to (orawsp:attachTo): service or client. */
  private static String getAttachTo(Element policy)
  {
    return policy.getAttributeNS(ORAWSP_NS, "attachTo");
  }

  /** Returns the local names of the policy's assertions: its child elements outside the orawsp namespace. */
  private static List<String> getAssertions(Element policy)
  {
    List<String> assertions = new ArrayList<String>();
    for (Element child : children(policy, null, null)) {
      if (!ORAWSP_NS.equals(child.getNamespaceURI())) {
        assertions.add(child.getLocalName());
      }
    }
    return assertions;
  }

  /**
   * Returns the orawsp:Property children of a policy or a policy reference, name to value.
   */
  public static Map<String, String> getProperties(Element element)
  {
    Map<String, String> properties = new LinkedHashMap<String, String>();
    for (Element property : children(element, ORAWSP_NS, "Property")) {
      properties.put(property.getAttribute("name"), property.getAttribute("value"));
    }
    return properties;
  }

  /**
   * Returns the enabled policy references of a policy set (orawsp:status absent or not "disabled"),
   * policy URI to its property overrides.
   */
  private static Map<String, Map<String, String>> getEnabledReferences(Element policySet)
  {
    Map<String, Map<String, String>> references = new LinkedHashMap<String, Map<String, String>>();
    for (Element reference : children(policySet, WSP_NS, "PolicyReference")) {
      if (!"disabled".equals(reference.getAttributeNS(ORAWSP_NS, "status"))) {
        references.putIfAbsent(reference.getAttribute("URI"), getProperties(reference));
      }
    }
    return references;
  }

  private static List<Element> children(Element parent, String namespace, String localName)
  {
    List<Element> children = new ArrayList<Element>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && (namespace == null || namespace.equals(child.getNamespaceURI()))
          && (localName == null || localName.equals(child.getLocalName()))) {
        children.add((Element)child);
      }
    }
    return children;
  }

  /**
   * Returns the root element of the tip of the document at the path, or null if the repository does
   * not hold it.
   */
  protected Element readDocument(final String path) throws IOException
  {
    String text = execute(() -> {
      long tip = getRepository().getTip(path);
      return tip < 0 ? null : getRepository().read(path, tip);
    });
    try {
      return text == null ? null : parseDocument(text);
    } catch (JAXBException e) {
      throw new IOException(path + ": " + e.getMessage(), e);
    }
  }

  /**
   * Returns the root elements of the tips of the documents of a type (policies, policysets, ...), by path.
   */
  private SortedMap<String, Element> readDocuments(String type) throws IOException
  {
    List<Pattern> patterns;
    try {
      patterns = SearchExpression.parse("/" + type + "/*");
    } catch (ParseException e) {
      throw new IllegalArgumentException("Unknown document type: " + type, e);
    }
    SortedMap<String, Element> documents = new TreeMap<String, Element>();
    for (String path : execute(() -> getRepository().findDocuments(patterns))) {
      documents.put(path, readDocument(path));
    }
    return documents;
  }

  /**
   * Returns the root element of the policy of the URI, or null if the repository does not hold it.
   */
  private Element readPolicy(String uri) throws IOException
  {
    try {
      return uri.isEmpty() ? null : readDocument("/policies/" + uri);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * Returns the root element of the policy of the URI.
   * @throws IOException (WSM-02106) if the repository does not hold it
   */
  private Element requirePolicy(String uri) throws IOException
  {
    Element policy = readPolicy(uri);
    if (policy == null) {
      throw new IOException(missing(uri));
    }
    return policy;
  }

  private static String missing(String uri)
  {
    return new PolicyManagerException("WSM-02106", new Object[] { uri }).getMessage();
  }
}
