/*
 * Calls the older remote EJB services (build info, update, policy access, policy compatibility and
 * query) through TestServer lookups made as different users. Their effects are checked through the
 * returned results and partly by reading the repository directly. Most tests start with pair,
 * which creates a service policy and a client policy that fits it under a prefix of their own, so
 * the tests can share one server and repository without colliding. The update proxy from start is
 * also cast to its string interface, so the typed methods and the string-form methods reach the
 * same bean. Expected failures go through assertFails, which requires a PolicyManagerException
 * carrying a given key and message fragment.
 */
package oracle.wsm.policymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policy.model.impl.Policy;
import oracle.wsm.policy.model.impl.PolicyReference;
import oracle.wsm.policy.model.impl.PolicySet;
import oracle.wsm.policy.model.impl.PolicySubject;
import oracle.wsm.policymanager.ejb.IBuildInfoServiceRemote;
import oracle.wsm.policymanager.ejb.IPolicyAccessServiceRemote;
import oracle.wsm.policymanager.ejb.IPolicyServiceRemote;
import oracle.wsm.policymanager.ejb.IQueryServiceRemote;
import oracle.wsm.policymanager.ejb.IStringPolicyAccessServiceRemote;
import oracle.wsm.policymanager.ejb.IStringPolicyServiceRemote;
import oracle.wsm.policymanager.ejb.IStringQueryServiceRemote;
import oracle.wsm.policymanager.ejb.IStringUpdateServiceRemote;
import oracle.wsm.policymanager.ejb.IUpdateServiceRemote;
import oracle.wsm.policymanager.ejb.impl.BuildInfo;
import oracle.wsm.policymanager.internal.IPolicyAttachmentResultStr;
import oracle.wsm.policymanager.internal.IPolicySubjectAttachmentResultStr;
import oracle.wsm.repository.RepositoryAccessor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The older EJB services of ejb/impl, called remotely.
 */
public class OlderServicesTest
{
  /**
   * Resource patterns for a service subject and a client subject; CLIENT lists Domain before
   * Application, while the attachment path built from it in attachments lists Application first.
   */
  private static final String SERVICE = "resource-type=ws-service,Application=app7,Domain=d7";
  private static final String CLIENT = "resource-type=ws-client,Domain=d7,Application=app7";

  /**
   * Typed view of the UpdateService proxy; strings below is the same object seen through its
   * string interface.
   */
  private static IUpdateServiceRemote update;
  private static IStringUpdateServiceRemote strings;

  @BeforeClass
  public static void start() throws Exception
  {
    update = TestServer.lookup("UpdateService", "policyadmin", "welcome1");
    // The cast succeeds because the one remote proxy implements both interfaces.
    strings = (IStringUpdateServiceRemote)update;
  }

  /**
   * The body is inserted as-is between the policy tags, and category and attachTo become orawsp
   * attributes.
   */
  static String policy(String name, String category, String attachTo, String body)
  {
    return "<wsp:Policy xmlns:wsp=\"http://www.w3.org/ns/ws-policy\" xmlns:orawsp=\"http://schemas.oracle.com/ws/2006/01/policy\""
           + " Name=\"" + name + "\" orawsp:category=\"" + category + "\" orawsp:attachTo=\"" + attachTo + "\">" + body
           + "</wsp:Policy>";
  }

  /** Writes a service policy (timeout property) and a client policy that fits it, named issue7/prefix/svc and /cli. */
  static void pair(String prefix) throws Exception
  {
    // Both policies are created in one createPolicy call; the timeout property of 300 is read back
    // in policyAccess.
    update.createPolicy(List.<IPolicy>of(new Policy(policy("issue7/" + prefix + "/svc", "security", "service",
      "<UsernameToken/><Timestamp/><orawsp:Property name=\"timeout\" value=\"300\"/>")),
      new Policy(policy("issue7/" + prefix + "/cli", "security", "client", "<UsernameToken/>"))));
  }

  /**
   * fail(key) sits inside the try, but the AssertionError it throws is not a
   * PolicyManagerException, so it escapes and the test fails with the key as its message when the
   * job does not throw. Any other exception also propagates.
   */
  static void assertFails(String key, String text, Job job) throws Exception
  {
    try {
      job.run();
      fail(key);
    } catch (PolicyManagerException e) {
      assertEquals(key, e.getKey());
      assertTrue(e.getMessage(), e.getMessage().contains(text));
    }
  }

  /**
   * Like Runnable but allowed to throw checked exceptions, so lambdas can wrap remote calls.
   */
  interface Job
  {
    void run() throws Exception;
  }

  @Test
  public void buildInfo() throws Exception
  {
    IBuildInfoServiceRemote service = TestServer.lookup("BuildInfoServiceRemote", "policyuser", "welcome1");
    // "*" returns one text block for all JARs, with a "JAR_FILE:" line, followed by two spaces,
    // for each.
    String all = service.getBuildInfo("*");
    for (String jar : new String[] { "wsm-pmserver", "wsm-pmlib", "wsm-policy-core", "wsm-secpol" }) {
      assertTrue(all, all.contains("JAR_FILE:  " + jar + "\n"));
      assertEquals(jar, service.getBuildInfoMap(jar).get("JAR_FILE"));
    }
    // An empty name and "*" in the map form are both refused with key WSM-02101, each with its own
    // message.
    assertFails("WSM-02101", "JAR file not specified.", () -> service.getBuildInfo(""));
    assertFails("WSM-02101", "Unknown JAR file specified.", () -> service.getBuildInfoMap("*"));
    // BuildInfo.main prints to System.out, so out is swapped for a buffer and restored in finally
    // even when main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      BuildInfo.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().startsWith("VIEW_LABEL:     " + BuildInfo.VIEW_LABEL));
  }

  @Test
  public void updateServiceDocuments() throws Exception
  {
    pair("doc");
    // The returned text is the stored version 2, so it contains the added <Extra/>.
    String v2 = strings.updatePolicyFromString(policy("issue7/doc/cli", "security", "client", "<UsernameToken/><Extra/>"));
    assertTrue(v2.contains("<Extra/>"));
    // Promoting version 1 creates version 3 as the tip; once version 2 is deleted, the versions
    // read [1, 3].
    assertEquals("security", update.promotePolicyToTip("issue7/doc/cli", 1).getCategory());
    update.deletePolicyVersions("issue7/doc/cli", List.of(2L));
    assertEquals("[1, 3]", RepositoryAccessor.getInstance().getVersions("/policies/issue7/doc/cli").toString());
    String template = policy("issue7/doc/tmpl", "security", "service", "<UsernameToken/>");
    assertEquals("issue7/doc/tmpl", update.createAssertionTemplate(new Policy(template)).getName());
    // The template update adds version 2; promoting version 1 then returns text equal to the
    // original template.
    strings.updateAssertionTemplateFromString(template);
    assertEquals(template, strings.promoteAssertionTemplateToTipString("issue7/doc/tmpl", 1));
    strings.deleteAssertionTemplateString(template);
    update.deletePolicies(List.of("issue7/doc/svc", "issue7/doc/cli"));
    // getTip answers -1 once the document is deleted.
    assertEquals(-1, RepositoryAccessor.getInstance().getTip("/policies/issue7/doc/svc"));
    assertFalse(update.areTransactionsSupported());

    pair("err");
    assertEquals("policyadmin", RepositoryAccessor.getInstance().readVersionInfo("/policies/issue7/err/cli", 1).getProperty("creator"));
    // An existing name gives WSM-02142 with "exists". A missing document gives WSM-02141 with its
    // full repository path in the message; templates live under /assertiontemplates.
    assertFails("WSM-02142", "exists", () -> strings.createPolicyFromString(policy("issue7/err/cli", "security", "client", "")));
    assertFails("WSM-02141", "/policies/issue7/err/none", () -> update.deletePolicy("issue7/err/none"));
    assertFails("WSM-02141", "/assertiontemplates/issue7/err/none", () -> update.promoteAssertionTemplateToTip("issue7/err/none", 1));
    // An absent version 7 gives WSM-02142 both when promoting it and when deleting it.
    assertFails("WSM-02142", "no version 7", () -> update.promotePolicyToTip("issue7/err/cli", 7));
    assertFails("WSM-02142", "no version 7", () -> update.deletePolicyVersions("issue7/err/cli", List.of(7L)));
  }

  @Test
  public void attachments() throws Exception
  {
    pair("att");
    IPolicyReference svc = new PolicyReference("issue7/att/svc");
    // Attaching also writes a usage record keyed by the subject pattern, whose documents property
    // holds the policy's repository path.
    assertEquals("issue7/att/svc", update.addAttachmentEntries(new PolicySubject(SERVICE), List.of(svc)).getPolicyReferences().get(0).getURI());
    assertEquals("/policies/issue7/att/svc", RepositoryAccessor.getInstance().readRecord("usage", SERVICE).getProperty("documents"));
    // Detaching leaves no references; the update call then sets the subject's references back to
    // exactly the one given.
    assertEquals(List.of(), strings.deleteAttachmentEntriesForPolSubjectString(SERVICE, List.of("issue7/att/svc")).getPolicyReferenceStrs());
    assertEquals(List.of("issue7/att/svc"), strings.updateAttachmentEntriesForPolSubject(SERVICE, List.of("issue7/att/svc"), false).getPolicyReferenceStrs());

    // Results come back per reference, in input order: the client policy attaches cleanly, while
    // the service policy on a client subject gets errors.
    List<IPolicyAttachmentResultStr> added = strings.addAttachmentEntriesString(CLIENT, List.of("issue7/att/cli", "issue7/att/svc"));
    assertEquals(List.of(), added.get(0).getErrors());
    assertFalse(added.get(1).getErrors().isEmpty());
    // A client attachment is stored as a policy set at a path built from the URL-encoded subject
    // pattern, with its terms ordered resource-type, Application, Domain; only the fitting
    // reference is inside it.
    String path = "/policysets/attachments/resource-type%3Dws-client%2CApplication%3Dapp7%2CDomain%3Dd7";
    PolicySet set = new PolicySet(RepositoryAccessor.getInstance().read(path, 1));
    assertEquals("issue7/att/cli", set.getPolicyReferences().get(0).getURI());
    assertEquals(1, set.getPolicyReferences().size());
    assertTrue(set.toString().contains("appliesTo=\"ws-client()\""));
    // Removing the last attachment deletes the set, so its tip becomes -1.
    strings.removeAttachmentEntryString("issue7/att/cli", List.of(CLIENT));
    assertEquals(-1, RepositoryAccessor.getInstance().getTip(path));

    // an incompatible reference, an unknown policy, detaching one that is not attached
    IPolicySubjectAttachmentResultStr refused = strings.addAttachmentEntriesAsString(SERVICE, List.of("issue7/att/cli"));
    // A refused reference leaves the existing one attached, and the error text mentions the client
    // policy kind.
    assertEquals(List.of("issue7/att/svc"), refused.getPolicyReferenceStrs());
    assertTrue(refused.getErrors().toString(), refused.getErrors().toString().contains("client"));
    assertTrue(strings.addAttachmentEntriesAsString(SERVICE, List.of("issue7/att/none")).getErrors().get(0).contains("WSM-02141"));
    // Detaching a reference that is not attached reports WSM-02144 in the result's errors instead
    // of throwing.
    assertTrue(update.deleteAttachmentEntries(new PolicySubject(CLIENT), List.of(svc)).getErrors().get(0).contains("WSM-02144"));
    // The two-argument form with an empty list removes every reference from the subject.
    assertEquals(List.of(), strings.updateAttachmentEntriesForPolSubject(SERVICE, List.of()).getPolicyReferenceStrs());
    // The single-policy form throws WSM-02142 for an incompatible subject instead of returning the
    // error in its result.
    assertFails("WSM-02142", "issue7/att/svc", () -> strings.addAttachmentEntryForPolicyString("issue7/att/svc", List.of(CLIENT)));
  }

  @Test
  public void policyAccess() throws Exception
  {
    IPolicyAccessServiceRemote access = TestServer.lookup("PolicyAccessService", "policyaccessor", "welcome1");
    pair("acc");
    // A subject under application acc7, so its usage record is separate from the SERVICE record
    // used in attachments.
    IPolicySubject subject = new PolicySubject(SERVICE.replace("app7", "acc7"));
    // With both flags true the policy comes back with its timeout property; the by-reference call
    // with false further down returns no properties.
    Policy svc = (Policy)access.getPolicies(Map.of(subject, List.of(new PolicyReference("issue7/acc/svc"))), true, true)
      .getPolicies().get(0);
    assertEquals(Map.of("timeout", "300"), svc.getProperties());
    assertEquals(List.of("issue7/acc/svc"), strings.updateAttachmentEntriesForPolSubject(subject.getResourcePattern(), List.of("issue7/acc/svc"), false).getPolicyReferenceStrs());
    // Deleting the subject's attachments removes its usage record, so readRecord returns null.
    access.deleteAttachmentEntries(List.of(subject));
    assertEquals(null, RepositoryAccessor.getInstance().readRecord("usage", subject.getResourcePattern()));
    assertEquals(Map.of(), access.getPoliciesByPolicyReferencesMap(List.of(new PolicyReference("issue7/acc/svc")), false)
      .getPolicies().get(0).getProperties());
    // The string form returns one policy set text that holds both requested policies.
    String set = ((IStringPolicyAccessServiceRemote)access).getPoliciesAsStringsByPolicyReferencesMap(List.of("issue7/acc/svc", "issue7/acc/cli"), true);
    assertEquals(2, new PolicySet(set).getPolicies().size());
    assertFails("WSM-02141", "issue7/acc/none", () -> access.getPoliciesByPolicyReferencesMap(List.of(new PolicyReference("issue7/acc/none")), false));
  }

  @Test
  public void policyService() throws Exception
  {
    IPolicyServiceRemote service = TestServer.lookup("PolicyService", "policyuser", "welcome1");
    pair("ps");
    // A client policy with a different token, which must not be listed as fitting the service.
    strings.createPolicyFromString(policy("issue7/ps/other", "security", "client", "<X509Token/>"));
    // The binding references the service policy, and port Port uses that binding, so client
    // policies are judged against issue7/ps/svc.
    String wsdl = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:wsp=\"http://www.w3.org/ns/ws-policy\""
      + " xmlns:tns=\"urn:issue7\" targetNamespace=\"urn:issue7\"><portType name=\"P\"/><binding name=\"B\" type=\"tns:P\">"
      + "<wsp:PolicyReference URI=\"issue7/ps/svc\"/></binding><service name=\"S\"><port name=\"Port\" binding=\"tns:B\"/>"
      + "</service></definitions>";
    QName name = new QName("urn:issue7", "S");
    // The result groups compatible client policies by category; it has to list cli but not other.
    String fitting = service.getCompatibleClientPolicies(wsdl, name, "Port", "security").toString();
    assertTrue(fitting, fitting.contains("issue7/ps/cli") && !fitting.contains("issue7/ps/other"));
    // The same query through a parsed Definition and through the string interface has to give
    // identical text.
    Definition definition = WSDLFactory.newInstance().newWSDLReader().readWSDL(null, new InputSource(new StringReader(wsdl)));
    assertEquals(fitting, service.getCompatibleClientPolicies(definition, name, "Port").get("security").toString());
    assertEquals(fitting, ((IStringPolicyServiceRemote)service).getCompatibleClientPoliciesAsString(wsdl, name, "Port").get("security").toString());
    String client = CLIENT.replace("app7", "ps7");
    assertTrue(service.checkCompatibility(wsdl, new PolicySubject(client), List.of(new PolicyReference("issue7/ps/cli"))).isCompatible());
    // Adding a WSDL import element before the portType must not change the compatibility result.
    String importing = wsdl.replace("<portType", "<import namespace=\"urn:issue7:types\" location=\"issue7-types.wsdl\"/><portType");
    assertTrue(service.checkCompatibility(importing, new PolicySubject(client), List.of(new PolicyReference("issue7/ps/cli"))).isCompatible());
    // An incompatible reference is reported as a WSM-02143 message, while an unknown reference
    // throws WSM-02141.
    List<String> messages = ((IStringPolicyServiceRemote)service).checkCompatibilityString(wsdl, client, List.of("issue7/ps/other")).getMessages();
    assertTrue(messages.toString(), messages.get(0).contains("WSM-02143"));
    assertFails("WSM-02141", "issue7/ps/none", () -> service.checkCompatibility(wsdl, new PolicySubject(client), List.of(new PolicyReference("issue7/ps/none"))));
  }

  @Test
  public void queryService() throws Exception
  {
    Object query = TestServer.lookup("QueryService", "policyuser", "welcome1");
    // One proxy must implement both the typed and the string query interfaces.
    assertTrue(query instanceof IQueryServiceRemote && query instanceof IStringQueryServiceRemote);
  }
}
