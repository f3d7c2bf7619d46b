/*
 * Checks the algorithm processor's jobs through its EJB, called as policyuser, and through its
 * MBean. Setup writes seven policies and three policy sets under issue5 in the repository: a
 * global set on any issue5 domain and a specific one on domain issue5dom and application app1 both
 * match the test subject, and a third matches app2 only. The tests read effective policies,
 * conversions, resource types, compatible client policies, validation errors and configuration
 * overrides from them, filtering out other tests' entries where those can appear.
 */
package oracle.wsm.policymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJBException;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import oracle.wsm.repository.RepositoryAccessor;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The algorithm processor jobs through the AlgorithmProcessor EJB and its MBean, and the rules of
 * attachment, precedence and compatibility.
 */
public class AlgorithmProcessorTest
{
  /**
   * Both the global and the specific policy set match this subject.
   */
  private static final String SUBJECT = "resource-type=ws-service,domain=issue5dom,application=app1";
  private static IAlgorithmProcessor ejb;
  private static ObjectName mbean;

  /**
   * Builds a policy named issue5/name with the given category and attachTo, whose body holds its
   * assertions and default properties.
   */
  private static String policy(String name, String category, String attachTo, String body)
  {
    return "<wsp:Policy xmlns:wsp=\"http://www.w3.org/ns/ws-policy\" xmlns:orawsp=\"http://schemas.oracle.com/ws/2006/01/policy\""
           + " Name=\"issue5/" + name + "\" orawsp:category=\"" + category + "\" orawsp:attachTo=\"" + attachTo + "\">"
           + body + "</wsp:Policy>";
  }

  private static String policySet(String name, String attachTo, String references)
  {
    return "<sca:PolicySet xmlns:sca=\"http://docs.oasis-open.org/ns/opencsa/sca/200903\" xmlns:wsp=\"http://www.w3.org/ns/ws-policy\""
           + " xmlns:orawsp=\"http://schemas.oracle.com/ws/2006/01/policy\" name=\"issue5/" + name
           + "\" appliesTo=\"ws-service()\" attachTo=\"" + attachTo + "\">" + references + "</sca:PolicySet>";
  }

  /**
   * more must close the reference's start tag: a bare > gives a plain reference, extra attributes
   * before > change it, such as a disabled status, and properties after > override the policy's
   * own.
   */
  private static String ref(String uri, String more)
  {
    return "<wsp:PolicyReference URI=\"issue5/" + uri + "\"" + more + "</wsp:PolicyReference>";
  }

  private static void write(String type, String name, String xml) throws IOException
  {
    RepositoryAccessor.getInstance().write("/" + type + "/issue5/" + name, xml, "test");
  }

  @BeforeClass
  public static void start() throws Exception
  {
    ejb = TestServer.lookup("AlgorithmProcessor", "policyuser", "welcome1");
    mbean = TestServer.mbean("AlgorithmProcessor");
    // sec_service's own properties, alias orakey and priority 0, are what a subject gets when no
    // policy set overrides them.
    write("policies", "sec_service", policy("sec_service", "security", "service",
      "<I5Token/><I5Sign/><orawsp:Property name=\"alias\" value=\"orakey\"/><orawsp:Property name=\"priority\" value=\"0\"/>"));
    write("policies", "sec_strong", policy("sec_strong", "security", "service", "<I5Token/><I5Sign/><I5Strong/>"));
    write("policies", "mgmt_service", policy("mgmt_service", "management", "service", "<I5Log/>"));
    write("policies", "rm_service", policy("rm_service", "reliability", "service", "<I5Rm/>"));
    write("policies", "sec_client", policy("sec_client", "security", "client", "<I5Token/>"));
    write("policies", "sec_client_x", policy("sec_client_x", "security", "client", "<I5Token/><I5Extra/>"));
    write("policies", "mgmt_client", policy("mgmt_client", "management", "client", "<I5Token/>"));
    String overrides = "<orawsp:Property name=\"alias\" value=\"global\"/><orawsp:Property name=\"priority\" value=\"5\"/>";
    // The global set overrides sec_service's alias and priority for every matching subject;
    // specific overrides the alias only, lists sec_strong before sec_service in the security
    // category, and lists rm_service as disabled.
    write("policysets", "global", policySet("global", "Domain('issue5*') and Application('*')",
      ref("sec_service", ">" + overrides) + ref("mgmt_service", ">")));
    write("policysets", "specific", policySet("specific", "Domain('issue5dom') and Application('app1')",
      ref("sec_strong", ">") + ref("sec_service", "><orawsp:Property name=\"alias\" value=\"specific\"/>")
      + ref("rm_service", " orawsp:status=\"disabled\">")));
    write("policysets", "other", policySet("other", "Domain('issue5dom') and Application('app2')", ref("rm_service", ">")));
  }

  /** The entries of this test's policies: policy sets of other tests may attach more. */
  private static Map<String, String> mine(Map<String, String> policies)
  {
    // Keeps entries whose policy URI starts with issue5/, so a category filled by another test's
    // policy drops out.
    return policies.entrySet().stream().filter(e -> e.getValue().startsWith("issue5/"))
      .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
  }

  @Test
  public void effectivePolicies() throws Exception
  {
    Map<String, String> subject = ejb.convertResourcePattern(SUBJECT);
    Map<String, String> expected = Map.of("security", "issue5/sec_strong", "management", "issue5/mgmt_service");
    // specific policy set over the global one; the disabled reliability policy and the non-matching set left out
    assertEquals(expected, mine(ejb.calculateEffectivePolicies(subject, null)));
    // a direct attachment over the policy sets
    assertEquals(Map.of("security", "issue5/sec_service", "management", "issue5/mgmt_service"),
                 mine(ejb.calculateEffectivePolicies(SUBJECT, List.of("issue5/sec_service"))));
    // A map of policy URIs to overrides is taken as direct attachments too: rm_service adds
    // reliability while the security and management picks of the policy sets stay.
    assertEquals(Map.of("security", "issue5/sec_strong", "management", "issue5/mgmt_service", "reliability", "issue5/rm_service"),
                 mine(ejb.calculateEffectivePolicies(SUBJECT, Map.of("issue5/rm_service", Map.of("x", "y")))));
    // the set of app2 attaches its reliability policy there only
    assertEquals("issue5/rm_service", ejb.calculateEffectivePolicies(SUBJECT.replace("app1", "app2"), List.of()).get("reliability"));
    // An unknown directly attached policy fails the whole calculation with an IOException naming
    // the URI.
    try {
      ejb.calculateEffectivePolicies(SUBJECT, List.of("issue5/none"));
      fail();
    } catch (IOException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("issue5/none"));
    }
  }

  @Test
  public void conversions() throws Exception
  {
    // The double space and the and inside quotes do not split a term: only and between function
    // calls separates them.
    Map<String, String> functions = ejb.convertExpression("Domain('base_domain') and  Application('a and b')");
    assertEquals(Map.of("Domain", "base_domain", "Application", "a and b"), functions);
    assertEquals("Application('a and b') and Domain('base_domain')", ejb.convertExpression(functions));
    // Map.of has no fixed order and resource-type is added last, yet the pattern starts with
    // resource-type, then domain, then port, so the term order is not the map's.
    Map<String, String> terms = new LinkedHashMap<String, String>(Map.of("port", "P", "domain", "d"));
    terms.put("resource-type", "ws-service");
    String pattern = ejb.convertResourcePattern(terms);
    assertEquals("resource-type=ws-service,domain=d,port=P", pattern);
    assertEquals(terms, ejb.convertResourcePattern(pattern));
    // An or and an unquoted argument are both rejected; the EJB container wraps the
    // IllegalArgumentException in an EJBException.
    for (String bad : new String[] { "Domain('x') or Application('y')", "Domain(x)" }) {
      try {
        ejb.convertExpression(bad);
        fail(bad);
      } catch (EJBException e) {
        assertTrue(e.getCause() instanceof IllegalArgumentException);
      }
    }
    try {
      ejb.convertResourcePattern("domain=d");
      fail();
    } catch (EJBException e) {
      assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
  }

  private static Object invoke(String operation, Object... args) throws Exception
  {
    // Derives the signature from the runtime types, e.g. (true) gives boolean and (SUBJECT) gives
    // java.lang.String; an argument of any type other than Boolean or Map is declared a String.
    String[] signature = new String[args.length];
    for (int i = 0; i < args.length; i++) {
      signature[i] = args[i] instanceof Boolean ? "boolean" : args[i] instanceof Map ? Map.class.getName() : String.class.getName();
    }
    return TestServer.mbeans().invoke(mbean, operation, args, signature);
  }

  @Test
  public void resourceTypes() throws Exception
  {
    assertEquals("The name of the domain", ((Map<?, ?>)invoke("retrieveResourcePatternTermDescriptions")).get("domain"));
    assertEquals("ws-client()", ((Map<?, ?>)invoke("retrieveResourceTypeAppliesToExpressions")).get("ws-client"));
    // With true only ws-service and ws-client are described; with false the map also holds an
    // application entry.
    assertEquals(Set.of("ws-service", "ws-client"), ((Map<?, ?>)invoke("retrieveResourceTypeDescriptions", true)).keySet());
    assertTrue(((Map<?, ?>)invoke("retrieveResourceTypeDescriptions", false)).containsKey("application"));
    assertEquals("AttachTo('service')", ((Map<?, ?>)invoke("retrieveResourceTypePolicyExpressions")).get("ws-service"));
    assertEquals("domain,server,application,module,reference,port", ((Map<?, ?>)invoke("retrieveResourceTypeTerms", true)).get("ws-client"));
    assertTrue(((Set<?>)invoke("retrieveSupportedCategories", SUBJECT)).contains("security"));
    // Through the MBean an unknown resource type comes back as a RuntimeMBeanException wrapping
    // the IllegalArgumentException.
    try {
      invoke("retrieveSupportedCategories", "resource-type=nothing");
      fail();
    } catch (RuntimeMBeanException e) {
      assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
  }

  @Test
  public void compatibleClientPolicies() throws Exception
  {
    // The binding of port P references mgmt_service and the port itself references sec_service.
    String wsdl = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:wsp=\"http://www.w3.org/ns/ws-policy\""
                  + " xmlns:tns=\"urn:i5\" targetNamespace=\"urn:i5\"><binding name=\"B\" type=\"tns:T\">"
                  + "<wsp:PolicyReference URI=\"issue5/mgmt_service\"/></binding><service name=\"S\"><port name=\"P\" binding=\"tns:B\">"
                  + "<wsp:PolicyReference URI=\"issue5/sec_service\"/></port></service></definitions>";
    // sec_client_x has an assertion that sec_service lacks; mgmt_client's assertion is not among mgmt_service's
    List<?> compatible = (List<?>)TestServer.mbeans().invoke(mbean, "retrieveCompatibleClientPolicies",
      new Object[] { wsdl, "{urn:i5}S", "P" }, new String[] { String.class.getName(), String.class.getName(), String.class.getName() });
    // Only sec_client remains among this test's client policies; other tests' policies are
    // filtered out by prefix.
    assertEquals(List.of("issue5/sec_client"), compatible.stream().filter(uri -> uri.toString().startsWith("issue5/")).collect(Collectors.toList()));
    // Port Q is not in the WSDL.
    try {
      ejb.retrieveCompatibleClientPolicies(wsdl, "{urn:i5}S", "Q");
      fail();
    } catch (EJBException e) {
      assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
  }

  @Test
  public void validation() throws Exception
  {
    assertEquals(List.of(), ejb.validateDocument(policy("v", "security", "service", "<I5Token/>")));
    assertEquals(1, ejb.validateDocument("<wsp:Policy").size());
    // The name attribute is removed entirely, the resource type is unknown, the attachTo
    // expression is unclosed and none is not in the repository: four errors, the reference's last.
    List<String> errors = ejb.validateDocument(policySet("", "Domain(", ref("sec_service", ">") + ref("none", ">"))
                                                 .replace("ws-service()", "ws-nothing()").replace("name=\"issue5/\"", ""));
    assertEquals(errors.toString(), 4, errors.size());
    assertTrue(errors.get(3), errors.get(3).contains("issue5/none"));

    // Usages are validated per subject: the service subject's security and management pair passes.
    Map<String, List<String>> usages = ejb.validatePolicyUsages(Map.of(
      SUBJECT, List.of("issue5/sec_service", "issue5/mgmt_service"),
      "resource-type=ws-client", List.of("issue5/sec_client", "issue5/sec_client_x", "issue5/mgmt_service", "issue5/none")));
    assertEquals(List.of(), usages.get(SUBJECT));
    // two of category security, a service policy on a client, an unknown policy
    assertEquals(usages.toString(), 3, usages.get("resource-type=ws-client").size());
  }

  @Test
  public void configOverrides() throws Exception
  {
    // the specific set's alias over the global set's, the global set's priority over the default
    assertEquals(Map.of("alias", "specific", "priority", "5"), ejb.retrievePolicyConfigOverrides(SUBJECT, "issue5/sec_service"));
    // In application app9 only the global set matches, so both of its overrides apply.
    assertEquals(Map.of("alias", "global", "priority", "5"),
                 ejb.retrievePolicyConfigOverrides(SUBJECT.replace("app1", "app9"), "issue5/sec_service"));
    // Domain elsewhere matches no set, leaving the policy's own properties.
    assertEquals(Map.of("alias", "orakey", "priority", "0"),
                 ejb.retrievePolicyConfigOverrides("resource-type=ws-service,domain=elsewhere", "issue5/sec_service"));
  }
}
