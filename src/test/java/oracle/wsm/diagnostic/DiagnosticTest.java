/*
 * Drives the Diagnostic MBean's checks through the test server's MBean server, as a JMX client
 * would, and matches the messages each check leaves for its component. Setup starts the server
 * once, writes a temporary credential file of five CSF keys and stores two predefined policies.
 * Tests that delete a policy write it back in a finally block so later tests still find it. System
 * properties a test changes go through set, and restore puts them back after each test.
 */
package oracle.wsm.diagnostic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.wsm.policymanager.TestServer;
import oracle.wsm.repository.RepositoryAccessor;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The checks of the Diagnostic MBean, invoked as a JMX client invokes them, and their messages.
 */
public class DiagnosticTest
{
  private static final String CLIENT_POLICY = "/policies/oracle/wss10_saml_token_client_policy";
  private static final String SERVICE_POLICY = "/policies/oracle/wss_saml_or_username_token_service_policy";
  /**
   * The type name the MBean server expects in an operation signature for a String parameter.
   */
  private static final String S = "java.lang.String";
  /**
   * A credential file for jps.credstore.file: each line gives a key of the oracle.wsm.security map
   * a name and password, and the name is the key alias the check then looks for in the key store,
   * as the no-such-key and expired-key messages show.
   */
  private static Path credentials;

  /**
   * Earlier values of the system properties this test changed; JUnit makes a new instance, and so
   * a new map, for each test method.
   */
  private final Map<String, String> saved = new HashMap<String, String>();

  @BeforeClass
  public static void start() throws Exception
  {
    TestServer.start();
    credentials = Files.createTempFile("issue8-credentials", ".properties");
    Files.write(credentials, String.join("\n", "oracle.wsm.security/keystore-csf-key=owsm:welcome1",
                                          "oracle.wsm.security/sign-csf-key=sign-key:welcome1",
                                          "oracle.wsm.security/enc-csf-key=enc-key:welcome1",
                                          "oracle.wsm.security/missing-csf-key=no-such-key:welcome1",
                                          "oracle.wsm.security/expired-csf-key=expired-key:welcome1")
                                  .getBytes(StandardCharsets.UTF_8));
    writeSeed(CLIENT_POLICY);
    writeSeed(SERVICE_POLICY);
  }

  @After
  public void restore() throws Exception
  {
    for (Map.Entry<String, String> property : saved.entrySet()) {
      // A null value means the property was unset, and System.setProperty rejects a null value, so
      // the property is cleared instead.
      if (property.getValue() == null) {
        System.clearProperty(property.getKey());
      } else {
        System.setProperty(property.getKey(), property.getValue());
      }
    }
  }

  private void set(String name, String value)
  {
    // putIfAbsent keeps a non-null value already noted, so for a property that had a value,
    // setting it again in the same test still restores the value from before the first set.
    saved.putIfAbsent(name, System.getProperty(name));
    System.setProperty(name, value);
  }

  /** Writes the predefined policy of the path into the repository. */
  private static void writeSeed(String path) throws Exception
  {
    try (InputStream in = DiagnosticTest.class.getResourceAsStream("/oracle/wsm/policymanager/seed" + path + ".xml")) {
      RepositoryAccessor.getInstance().write(path, new String(in.readAllBytes(), StandardCharsets.UTF_8), "issue8");
    }
  }

  private static Object invoke(String operation, Object[] args, String... signature) throws Exception
  {
    return TestServer.mbeans().invoke(TestServer.mbean("Diagnostic"), operation, args, signature);
  }

  private static boolean check(String operation) throws Exception
  {
    return (Boolean)invoke(operation, new Object[0]);
  }

  private static boolean checkEnforcement(String address) throws Exception
  {
    return (Boolean)invoke("checkPolicyEnforcementStatus", new Object[] { address }, S);
  }

  @SuppressWarnings("unchecked")
  private static String messages(String component) throws Exception
  {
    // Joins the component's messages, then a line --, then its diagnosis messages, so an expected
    // text starting with -- and a line break must be the first diagnosis message.
    return String.join("\n", (List<String>)invoke("retrieveMessages", new Object[] { component, false }, S, "boolean"))
           + "\n--\n" + String.join("\n", (List<String>)invoke("retrieveDiagnosisMessages", new Object[] { component }, S));
  }

  private static void assertMessages(String component, String... expected) throws Exception
  {
    String messages = messages(component);
    for (String text : expected) {
      assertTrue(text + " in:\n" + messages, messages.contains(text));
    }
  }

  @Test
  public void checksKeyStoreAndCredentialStore() throws Exception
  {
    assertTrue(check("checkCredentialStoreAndKeystoreConfiguration"));
    assertMessages("credstore", "Key store property keystore.sig.csf.key is configured as sign-csf-key.",
                   "Sign Key found in the key store.", "Key alias: enc-key", "Encrypt Certificate found in the key store.",
                   "Certificate subject: CN=wsm-pm enc-key, O=wsm-pm", "--");
    assertFalse(messages("credstore").contains("No credential store MBean"));
    // retrieveMessages with only the boolean returns a map keyed by component, from which the
    // credstore entry is read.
    @SuppressWarnings("unchecked")
    Map<String, List<String>> all = (Map<String, List<String>>)invoke("retrieveMessages", new Object[] { true }, "boolean");
    assertTrue(all.get("credstore").contains("Credential of CSF key enc-csf-key found in the credential store."));
    assertTrue(((Map<?, ?>)invoke("retrieveDiagnosisMessages", new Object[0])).containsKey("credstore"));
  }

  @Test
  public void reportsKeyStoreMistakes() throws Exception
  {
    set("jps.credstore.file", credentials.toString());
    set("keystore.sig.csf.key", "");
    // From here the credential store is the temporary file, and each value of keystore.sig.csf.key
    // makes the check fail a different way; an empty value counts as not configured.
    assertFalse(check("checkCredentialStoreAndKeystoreConfiguration"));
    assertMessages("credstore", "Key store property keystore.sig.csf.key is not configured.",
                   "--\nConfigure the key store property keystore.sig.csf.key.");
    set("keystore.sig.csf.key", "no-csf-key");
    // no-csf-key has no line in the file, so the diagnosis suggests a createCred command for it in
    // the oracle.wsm.security map.
    assertFalse(check("checkCredentialStoreAndKeystoreConfiguration"));
    assertMessages("credstore", "Credential of CSF key no-csf-key not found in the credential store.",
                   "createCred(map=\"oracle.wsm.security\", key=\"no-csf-key\"");
    set("keystore.sig.csf.key", "missing-csf-key");
    // missing-csf-key exists but names alias no-such-key, which the key store lacks.
    assertFalse(check("checkCredentialStoreAndKeystoreConfiguration"));
    assertMessages("credstore", "Sign Key not found in the key store.", "Add a key pair with alias no-such-key");
    set("keystore.sig.csf.key", "expired-csf-key");
    // expired-csf-key names alias expired-key, whose certificate is outside its validity period;
    // the message includes its NotAfter value.
    assertFalse(check("checkCredentialStoreAndKeystoreConfiguration"));
    assertMessages("credstore", "Sign Certificate is expired or not yet valid.", "NotAfter",
                   "Replace the certificate of alias expired-key");
  }

  @Test
  public void checksPolicyEnforcement() throws Exception
  {
    // The base URL of the test server; the check goes to the Diagnostic service's WSDL under it,
    // as the Host URL message shows.
    assertTrue(checkEnforcement(TestServer.url("")));
    assertMessages("agent", "Policy enforcement check succeeded.",
                   "Host URL: " + TestServer.url("/Diagnostic/DiagnosticService?wsdl"));
  }

  @Test
  public void reportsEnforcementMistakes() throws Exception
  {
    assertFalse(checkEnforcement(TestServer.url("/nowhere")));
    assertMessages("agent", "Policy enforcement check failed.", "Host URL: " + TestServer.url("/nowhere"));
    // An https address is refused as unsupported.
    assertFalse(checkEnforcement("https://localhost:1"));
    assertMessages("agent", "Protocol of https://localhost:1 is not supported; use http.",
                   "--\nGive the http address");
    assertFalse(checkEnforcement(null));
    assertMessages("agent", "A host URL is required to check policy enforcement.", "--\nGive the http address");
    // Without the client policy the check fails on it; the finally block writes the seed back for
    // other tests.
    RepositoryAccessor.getInstance().delete(CLIENT_POLICY);
    try {
      assertFalse(checkEnforcement(TestServer.url("")));
      assertMessages("agent", "Policy oracle/wss10_saml_token_client_policy is not available or not valid.");
    } finally {
      writeSeed(CLIENT_POLICY);
    }
  }

  @Test
  public void checksPolicyManager() throws Exception
  {
    assertTrue(check("checkPolicyManagerStatus"));
    assertMessages("wsm-pm", "Connection to the policy manager established.", "Policy manager URL: http://");
    set("policy-accessor.name", "local");
    // With policy-accessor.name set to local, the policy manager is reached through a file URL.
    assertTrue(check("checkPolicyManagerStatus"));
    assertMessages("wsm-pm", "Policy manager URL: file:/");
    // Cleared directly rather than through set; restore still puts back the value noted before it
    // was set to local.
    System.clearProperty("policy-accessor.name");
    set("policymanager.java.naming.provider.url", TestServer.url("/ejb"));
    set("policymanager.jndi.lookup.csf.key", "pm-csf-key");
    assertTrue(check("checkPolicyManagerStatus"));
    assertMessages("wsm-pm", "Policy manager URL: " + TestServer.url("/ejb"));
    // Without the service policy the check fails with WSM-02106; the finally block writes the seed
    // back.
    RepositoryAccessor.getInstance().delete(SERVICE_POLICY);
    try {
      assertFalse(check("checkPolicyManagerStatus"));
      assertMessages("wsm-pm", "WSM-02106: The policy manager does not hold the policy "
                               + "oracle/wss_saml_or_username_token_service_policy.");
    } finally {
      writeSeed(SERVICE_POLICY);
    }
  }
}
