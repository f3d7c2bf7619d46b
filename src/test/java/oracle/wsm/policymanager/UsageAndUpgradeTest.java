/*
 * Tests usage tracking and repository upgrade through the remote EJBs and the MBeans, often
 * recording through one and reading back through the other, then checking the raw records through
 * RepositoryAccessor. Usage is recorded per subject, a resource pattern such as A or B, either as
 * an expression of paths joined by "|" or as a map from path to name, and is retrieved with the
 * subject given as a map of its terms. The upgrade tests seed, mark, upgrade and reset the
 * repository. The reset test snapshots every document version, the usage records and the seed
 * record first, and rebuilds them in finally, because reset replaces the repository's contents.
 */
package oracle.wsm.policymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.AccessControlException;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.management.MBeanException;
import javax.xml.namespace.QName;

import oracle.wsm.policymanager.bean.UpgradeManagerBean;
import oracle.wsm.repository.RepositoryAccessor;
import oracle.wsm.search.SearchExpression;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The usage tracking and repository upgrade jobs through the remote EJBs and the MBeans.
 */
public class UsageAndUpgradeTest
{
  /**
   * Two service subjects that differ only in Module.
   */
  private static final String A = "resource-type=ws-service,Application=issue4_app,Module=issue4_a";
  private static final String B = "resource-type=ws-service,Application=issue4_app,Module=issue4_b";
  /**
   * Type names used in the signature arrays of MBean invocations.
   */
  private static final String S = "java.lang.String";
  private static final String M = "java.util.Map";
  private static final String SET = "java.util.Set";
  private static IUsageTracker tracker;
  private static IUpgradeManager upgrader;
  private static RepositoryAccessor repository;

  @BeforeClass
  public static void start() throws Exception
  {
    tracker = TestServer.lookup("UsageTracker", "policyadmin", "welcome1");
    upgrader = TestServer.lookup("UpgradeManager", "policyadmin", "welcome1");
    repository = RepositoryAccessor.getInstance();
  }

  /**
   * The MBean server wraps exceptions thrown by operations in MBeanException; unwrapping lets
   * callers catch the operation's own exception, such as ParseException, just as with the EJB
   * calls.
   */
  private static Object invoke(String mbean, String operation, Object[] args, String... signature) throws Exception
  {
    try {
      return TestServer.mbeans().invoke(TestServer.mbean(mbean), operation, args, signature);
    } catch (MBeanException e) {
      throw e.getTargetException();
    }
  }

  /**
   * Splits "k=v,k=v" into a map, so term order does not matter when a record is looked up; each
   * term needs an "=", or the [1] index throws.
   */
  private static Map<String, String> subject(String pattern)
  {
    Map<String, String> subject = new HashMap<String, String>();
    for (String term : pattern.split(",")) {
      subject.put(term.split("=")[0], term.split("=")[1]);
    }
    return subject;
  }

  @Test
  public void recordsAndRetrievesDocumentsUsed() throws Exception
  {
    // A subject can also be a document pattern, and the expression is stored exactly as given,
    // trailing * included.
    invoke("UsageTracker", "recordUsage", new Object[] { "/policysets/issue4_set", "/policies/issue4_set_*" }, S, S);
    assertEquals("/policies/issue4_set_*", tracker.retrieveDocumentsUsed(subject("document=/policysets/issue4_set")));

    Set<QName> intents = Collections.singleton(new QName("urn:issue4", "authentication"));
    // Intents are stored in QName's "{namespace}local" text form, as the record check below shows.
    tracker.recordUsage(A, "/policies/issue4_a|/policies/issue4_c", intents);
    // The terms are listed in a different order from A, yet they find A's record.
    assertEquals("/policies/issue4_a|/policies/issue4_c", invoke("UsageTracker", "retrieveDocumentsUsed",
      new Object[] { subject("Module=issue4_a,resource-type=ws-service,Application=issue4_app") }, M));
    assertEquals("{urn:issue4}authentication", repository.readRecord("usage", A).getProperty("intents"));

    // Insertion order matters: the expression form joins the keys in that order, giving
    // "/policies/issue4_b|/policies/issue4_c*".
    Map<String, String> used = new LinkedHashMap<String, String>();
    used.put("/policies/issue4_b", "oracle/issue4_b");
    used.put("/policies/issue4_c*", "oracle/issue4_c");
    invoke("UsageTracker", "recordUsage", new Object[] { B, used, null }, S, M, SET);
    assertEquals(used, tracker.retrieveDocumentsUsedMap(subject(B)));
    assertEquals("/policies/issue4_b|/policies/issue4_c*", tracker.retrieveDocumentsUsed(subject(B)));
  }

  @Test
  public void findsUsageOfDocument() throws Exception
  {
    // Looking up issue4_c matches A's exact path and B's wildcard "/policies/issue4_c*"; each map
    // value is what was recorded, the whole expression for A and the name "c" for B.
    tracker.recordUsage(A, "/policies/issue4_a|/policies/issue4_c", null);
    tracker.recordUsage(B, Collections.singletonMap("/policies/issue4_c*", "c"), null);
    assertEquals(Collections.singleton(subject(A)), tracker.retrieveDocumentUsage("/policies/issue4_a"));
    Map<Map<String, String>, String> usage = new HashMap<Map<String, String>, String>();
    usage.put(subject(A), "/policies/issue4_a|/policies/issue4_c");
    usage.put(subject(B), "c");
    assertEquals(usage, invoke("UsageTracker", "retrieveDocumentUsageMap", new Object[] { "/policies/issue4_c" }, S));
  }

  @Test
  public void recordingTwiceKeepsTheLastRecord() throws Exception
  {
    // The second record replaces the first: null intents are stored as "", and the old path is no
    // longer found.
    tracker.recordUsage(B, "/policies/issue4_old", Collections.singleton(new QName("urn:issue4", "old")));
    tracker.recordUsage(B, Collections.singletonMap("/policies/issue4_new", "new"), null);
    assertEquals(Collections.singletonMap("/policies/issue4_new", "new"), tracker.retrieveDocumentsUsedMap(subject(B)));
    assertEquals("", repository.readRecord("usage", B).getProperty("intents"));
    assertTrue(tracker.retrieveDocumentUsage("/policies/issue4_old").isEmpty());
  }

  @Test
  public void refusesBadExpressionsAndSubjects() throws Exception
  {
    tracker.recordUsage(A, "/policies/issue4_kept", null);
    // In the first case the second alternative lacks a leading slash, and offset 19 counts the 19
    // characters of "/policies/issue4_x|"; the second case's subject fails at offset 0.
    for (Object[] args : new Object[][] { { A, "/policies/issue4_x|issue4_y", null }, { "Module=issue4_a", "/policies/x", null } }) {
      try {
        invoke("UsageTracker", "recordUsage", args, S, S, SET);
        fail("recorded " + args[0] + " " + args[1]);
      } catch (ParseException e) {
        // Comparing with == works because the array holds the same constant object A.
        assertEquals(args[0] == A ? 19 : 0, e.getErrorOffset());
      }
    }
    try {
      // The map form also rejects a path without a leading slash, and the failed call leaves the
      // earlier record "/policies/issue4_kept" in place.
      tracker.recordUsage(A, Collections.singletonMap("policies/issue4_x", "x"), null);
      fail();
    } catch (ParseException e) {
      assertEquals("/policies/issue4_kept", tracker.retrieveDocumentsUsed(subject(A)));
    }
  }

  @Test
  public void seedsAndMarks() throws Exception
  {
    // Seeding through the MBean must leave the four predefined policies with a positive tip.
    invoke("UpgradeManager", "seedWSMPolicyRepository", new Object[0]);
    assertTrue(upgrader.isSeeded());
    for (String name : new String[] { "wss_saml_or_username_token_service_policy", "wss10_saml_token_client_policy",
                                      "wss_username_token_service_policy", "wss_username_token_client_policy" }) {
      assertTrue(name, repository.getTip("/policies/oracle/" + name) > 0);
    }
    // markAsSeeded answers true for a new label and false when the same label is already stored;
    // the last call sets SEED_LABEL back.
    assertTrue(upgrader.markAsSeeded("issue4 label"));
    assertFalse((Boolean)invoke("UpgradeManager", "markAsSeeded", new Object[] { "issue4 label" }, S));
    assertEquals("issue4 label", repository.readRecord("seed", "seed").getProperty("label"));
    assertTrue(upgrader.markAsSeeded(UpgradeManagerBean.SEED_LABEL));
  }

  @Test
  public void refusesUnauthenticatedUpgradeWhileChecksAreOn() throws Exception
  {
    // The bean is built directly in this JVM with no authenticated caller, so with checks on the
    // upgrade throws AccessControlException; finally turns the checks off again even if the test
    // fails.
    PolicyManagerUtil.setCheckPermission(true);
    try {
      new UpgradeManagerBean().upgradeWSMPolicyRepository();
      fail();
    } catch (AccessControlException expected) {
    } finally {
      PolicyManagerUtil.setCheckPermission(false);
    }
  }

  @Test
  public void upgradeBringsPredefinedDocumentsUpAndKeepsUserDocuments() throws Exception
  {
    String user = "/policies/issue4_user_policy";
    String client = "/policies/oracle/wss_username_token_client_policy";
    long userTip = repository.write(user, "<wsp:Policy xmlns:wsp='http://www.w3.org/ns/ws-policy' Name='issue4_user_policy'/>", "issue4");
    // The first upgrade brings the predefined documents up; the client policy is then altered, so
    // the second upgrade has something to restore.
    upgrader.upgradeWSMPolicyRepository();
    String shipped = repository.read(client, repository.getTip(client));
    repository.write(client, shipped.replace("UsernameToken", "SamlToken"), "issue4");
    Map<String, String> done = upgrader.upgradeWSMPolicyRepository();
    // The result maps paths to "upgraded" or "unchanged", leaves user documents out, restores the
    // shipped text as a new tip created by the caller, and keeps the user policy's tip.
    assertEquals("upgraded", done.get(client));
    assertEquals("unchanged", done.get("/policies/oracle/wss_username_token_service_policy"));
    assertFalse(done.containsKey(user));
    assertEquals(shipped, repository.read(client, repository.getTip(client)));
    assertEquals("policyadmin", repository.readVersionInfo(client, repository.getTip(client)).getProperty("creator"));
    assertEquals(userTip, repository.getTip(user));
  }

  @Test
  public void resetEmptiesAndReseeds() throws Exception
  {
    // Snapshot of every document: version number to {text, creator}, in version order.
    Map<String, Map<Long, String[]>> documents = new LinkedHashMap<String, Map<Long, String[]>>();
    for (String path : repository.findDocuments(SearchExpression.parse(null))) {
      documents.put(path, new TreeMap<Long, String[]>());
      for (long version : repository.getVersions(path)) {
        documents.get(path).put(version, new String[] { repository.read(path, version),
          repository.readVersionInfo(path, version).getProperty("creator") });
      }
    }
    Map<String, Properties> usage = repository.readRecords("usage");
    Properties seed = repository.readRecord("seed", "seed");
    try {
      repository.write("/policysets/issue4_reset", "<x/>", "issue4");
      tracker.recordUsage(A, "/policies/issue4_a", null);
      // The reset reports each path as deleted or created, keeps only the four predefined
      // documents, stays seeded and drops the usage records.
      Map<?, ?> done = (Map<?, ?>)invoke("UpgradeManager", "resetWSMPolicyRepository", new Object[] { true }, "boolean");
      assertEquals("deleted", done.get("/policysets/issue4_reset"));
      assertEquals("created", done.get("/policies/oracle/wss10_saml_token_client_policy"));
      assertEquals(4, repository.findDocuments(SearchExpression.parse(null)).size());
      assertTrue(upgrader.isSeeded());
      assertNull(tracker.retrieveDocumentsUsed(subject(A)));
    } finally {
      // Versions are rewritten from 1 up to the old highest number, with an empty placeholder for
      // each missing one, so the new numbers line up with the old; the second loop deletes the
      // placeholders. For versions {1, 3} it writes 1, a placeholder 2 and 3, then deletes 2.
      for (String path : repository.findDocuments(SearchExpression.parse(null))) {
        repository.delete(path);
      }
      for (Map.Entry<String, Map<Long, String[]>> document : documents.entrySet()) {
        Map<Long, String[]> versions = document.getValue();
        for (long version = 1; version <= Collections.max(versions.keySet()); version++) {
          String[] text = versions.getOrDefault(version, new String[] { "", null });
          repository.write(document.getKey(), text[0], text[1]);
        }
        for (long version = 1; version <= Collections.max(versions.keySet()); version++) {
          if (!versions.containsKey(version)) {
            repository.deleteVersion(document.getKey(), version);
          }
        }
      }
      // Usage records and the seed record are written back last.
      for (Map.Entry<String, Properties> record : usage.entrySet()) {
        repository.writeRecord("usage", record.getKey(), record.getValue());
      }
      repository.writeRecord("seed", "seed", seed);
    }
  }
}
