/*
 * Exercises the document repository's jobs three ways: remote EJB calls, MBean operations through
 * the platform MBean server, and HTTP requests to the REST paths, all against the one embedded
 * server that TestServer starts on first use. Each test works under its own name prefix (dm/ejb,
 * dm/mbean, dm/rest, dm/err), so the tests share one repository without reading each other's
 * documents. Inside a test the steps must run in order: documents are created, updated to a second
 * version, promoted, pruned and deleted, and every assertion depends on the version numbers the
 * earlier steps produced. Some checks read the repository directly through RepositoryAccessor to
 * see version metadata, such as the creator, that the service results do not return.
 */
package oracle.wsm.policymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.FileAlreadyExistsException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import oracle.wsm.repository.RepositoryAccessor;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The document repository jobs through the DocumentManager EJB, its MBean and REST.
 */
public class DocumentManagerTest
{
  /**
   * Remote DocumentManager proxy shared by the tests; it carries the admin credentials, so each
   * version written through it records that user as its creator, as ejbJobs checks.
   */
  private static IDocumentManager ejb;

  @BeforeClass
  public static void start() throws Exception
  {
    // The lookup also starts the embedded server when it is not yet running, because
    // TestServer.url calls start.
    ejb = TestServer.lookup("DocumentManager", "policyadmin", "welcome1");
  }

  /**
   * The Name attribute becomes the document's path under its type folder: name "dm/ejb/a" written
   * as type "policies" is read back as "/policies/dm/ejb/a". The assertion is written as an empty
   * element, so "A" gives "<A/>", the text later checks search for to tell versions apart.
   */
  public static String policy(String name, String assertion)
  {
    return "<wsp:Policy xmlns:wsp=\"http://www.w3.org/ns/ws-policy\" Name=\"" + name + "\"><" + assertion
           + "/></wsp:Policy>";
  }

  @Test
  public void ejbJobs() throws Exception
  {
    // Create mode writes version 1 of both documents; the update call that follows keys its
    // document by full path instead of by type and adds version 2 of a.
    ejb.writeDocuments("policies", Arrays.asList(policy("dm/ejb/a", "A"), policy("dm/ejb/b", "B")), "create");
    ejb.writeDocuments(Collections.singletonMap("/policies/dm/ejb/a", policy("dm/ejb/a", "A2")), "update");
    assertEquals(Set.of("/policies/dm/ejb/a", "/policies/dm/ejb/b"), ejb.retrieveDocumentNames("/policies/dm/ejb/*"));
    // With null options every version is listed, as strings, so a has "1" and "2".
    assertEquals(Map.of("/policies/dm/ejb/a", Set.of("1", "2")), ejb.retrieveDocumentVersions("/policies/dm/ejb/a", null));
    assertTrue(ejb.retrieveDocuments("/policies/dm/ejb/a", null).get("/policies/dm/ejb/a").contains("<A2/>"));
    // The version option selects an older version: version 1 still holds the first body, <A/>.
    assertTrue(ejb.retrieveDocuments("/policies/dm/ejb/a", Map.of("version", "1")).get("/policies/dm/ejb/a").contains("<A/>"));
    assertEquals("policyadmin", RepositoryAccessor.getInstance().readVersionInfo("/policies/dm/ejb/a", 2).getProperty("creator"));

    // Promotion copies version 1 into a new tip, version 3, instead of rewinding the history; that
    // is why the tip shows <A/> again and why, once version 2 is deleted, versions 1 and 3 remain.
    ejb.promoteDocumentToTip("/policies/dm/ejb/a", 1);
    assertTrue(ejb.retrieveDocuments("/policies/dm/ejb/a", null).get("/policies/dm/ejb/a").contains("<A/>"));
    ejb.deleteDocumentVersion("/policies/dm/ejb/a", 2);
    assertEquals(Set.of("1", "3"), ejb.retrieveDocumentVersions("/policies/dm/ejb/a", null).get("/policies/dm/ejb/a"));
    // The trailing * matches both documents, so one call removes them.
    ejb.deleteDocuments("/policies/dm/ejb/*");
    assertTrue(ejb.retrieveDocumentNames("/policies/dm/ejb/*").isEmpty());
  }

  @Test
  public void mbeanJobs() throws Exception
  {
    // MBean operations are called by name with an explicit signature array; the mode argument is
    // passed as null, and the write still creates the document.
    ObjectName mbean = TestServer.mbean("DocumentManager");
    TestServer.mbeans().invoke(mbean, "writeDocuments",
      new Object[] { "policies", List.of(policy("dm/mbean/a", "A")), null },
      new String[] { String.class.getName(), List.class.getName(), String.class.getName() });
    @SuppressWarnings("unchecked")
    Map<String, String> documents = (Map<String, String>)TestServer.mbeans().invoke(mbean, "retrieveDocuments",
      new Object[] { "/policies/dm/mbean/*", null }, new String[] { String.class.getName(), Map.class.getName() });
    assertEquals(Set.of("/policies/dm/mbean/a"), documents.keySet());
    // WriteTimestamp has to be set once the write above has happened.
    assertNotNull((Date)TestServer.mbeans().getAttribute(mbean, "WriteTimestamp"));
    assertEquals(true, TestServer.mbeans().getAttribute(mbean, "VersioningSupported"));
    // This attribute belongs to the UsageTracker MBean, not to DocumentManager.
    assertEquals(false, TestServer.mbeans().getAttribute(TestServer.mbean("UsageTracker"), "TransactionalitySupported"));
  }

  @Test
  public void restJobs() throws Exception
  {
    // The REST write body is a JSON array of document strings, so the policy's double quotes are
    // escaped before the text is wrapped in quotes.
    String json = "[\"" + policy("dm/rest/a", "A").replace("\"", "\\\"") + "\"]";
    // TestServer.http returns the status, a newline and the body; a successful write answers 200
    // with an empty body.
    assertEquals("200\n", TestServer.http("POST", "/documents?type=policies&mode=create", "policyadmin", "welcome1", json));
    // The second POST has no mode and comes from another user; it adds version 2 of the same
    // document, and that version records this user as its creator.
    assertEquals("200\n", TestServer.http("POST", "/documents?type=policies", "policyuser", "welcome1", json));
    assertEquals("policyuser", RepositoryAccessor.getInstance().readVersionInfo("/policies/dm/rest/a", 2).getProperty("creator"));
    assertEquals("200\n[\"/policies/dm/rest/a\"]", TestServer.http("GET", "/documents/names?expression=/policies/dm/rest/*", "policyadmin", "welcome1", null));
    assertEquals("200\n{\"/policies/dm/rest/a\":[\"1\",\"2\"]}", TestServer.http("GET", "/documents/versions?expression=/policies/dm/rest/a", "policyadmin", "welcome1", null));
    assertTrue(TestServer.http("GET", "/documents?expression=/policies/dm/rest/a&version=1", "policyadmin", "welcome1", null).startsWith("200\n{\"/policies/dm/rest/a\":\"<wsp:Policy"));
    // Same promote and version-delete flow as in ejbJobs, through /documents/tip and
    // /documents/version.
    assertEquals("200\n", TestServer.http("POST", "/documents/tip?expression=/policies/dm/rest/a&version=1", "policyadmin", "welcome1", null));
    assertEquals("200\n", TestServer.http("DELETE", "/documents/version?expression=/policies/dm/rest/a&version=2", "policyadmin", "welcome1", null));
    assertEquals("200\n", TestServer.http("DELETE", "/documents?expression=/policies/dm/rest/*", "policyadmin", "welcome1", null));
    assertEquals("200\n[]", TestServer.http("GET", "/documents/names?expression=/policies/dm/rest/*", "policyadmin", "welcome1", null));
    assertTrue(TestServer.http("GET", "/repository/timestamp", "policyadmin", "welcome1", null).startsWith("200\n"));
  }

  @Test
  public void errorPaths() throws Exception
  {
    try {
      // The second alternative names an unknown type; offset 12 counts the 12 characters of
      // "/policies/x|" and so points at the start of "/nosuchtype/y".
      ejb.retrieveDocumentNames("/policies/x|/nosuchtype/y");
      fail();
    } catch (ParseException e) {
      assertEquals(12, e.getErrorOffset());
    }
    ejb.writeDocuments("policies", List.of(policy("dm/err/a", "A")), "create");
    try {
      // The batch fails on the duplicate a even though b comes first, and b must not exist
      // afterwards: a failing batch writes none of its documents.
      ejb.writeDocuments("policies", List.of(policy("dm/err/b", "B"), policy("dm/err/a", "A")), "create");
      fail();
    } catch (FileAlreadyExistsException e) {
      assertTrue(ejb.retrieveDocumentNames("/policies/dm/err/b").isEmpty());
    }
    try {
      // Unclosed XML fails while the document is parsed, with a JAXBException.
      ejb.writeDocuments("policies", List.of("<wsp:Policy"), null);
      fail();
    } catch (JAXBException expected) {
    }
    // Promoting the absent version 9 fails with an IllegalArgumentException cause; promoting
    // version 1 also throws EJBException, but with a cause of another kind.
    for (long version : new long[] { 9, 1 }) {
      try {
        ejb.promoteDocumentToTip("/policies/dm/err/a", version);
        fail();
      } catch (EJBException e) {
        assertTrue(e.getCause() instanceof IllegalArgumentException == (version == 9));
      }
    }
    try {
      ejb.deleteDocumentVersion("/policies/dm/err/missing", 1);
      fail();
    } catch (EJBException expected) {
    }
    // Asking for a version that does not exist leaves the path out of the map instead of throwing.
    assertNull(ejb.retrieveDocuments("/policies/dm/err/a", Map.of("version", "9")).get("/policies/dm/err/a"));

    // Over REST a parse failure becomes a 400 whose JSON body carries the error offset; "/bad"
    // fails at offset 0.
    String parse = TestServer.http("GET", "/documents/names?expression=/bad", "policyadmin", "welcome1", null);
    assertTrue(parse, parse.startsWith("400\n") && parse.contains("\"rest.errorinfo.key.parse.exception.offset\":\"0\""));
    // A policy name containing a space is refused as a URI; the body reports the input "a b", a
    // reason, and index 1, the position of the space.
    String uri = TestServer.http("POST", "/documents?type=policies", "policyadmin", "welcome1",
                                 "[\"" + policy("a b", "A").replace("\"", "\\\"") + "\"]");
    assertTrue(uri, uri.startsWith("400\n") && uri.contains("exception,input\":\"a b\"")
                    && uri.contains("exception,reason\"") && uri.contains("exception,index\":\"1\""));
    assertTrue(TestServer.http("POST", "/documents?type=policies", "policyadmin", "welcome1", "[\"<x\"]").startsWith("400\n"));
    // A non-numeric version answers 500, not 400.
    assertTrue(TestServer.http("GET", "/documents?version=x", "policyadmin", "welcome1", null).startsWith("500\n"));
    assertFalse(TestServer.http("POST", "/documents/tip?expression=/policies/none&version=1", "policyadmin", "welcome1", null).startsWith("200"));
  }
}
