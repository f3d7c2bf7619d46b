package oracle.wsm.policymanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

/**
 * The application deployed once in TomEE embedded for all the tests, as the start command
 * deploys it, on a fresh repository.
 */
public final class TestServer
{
  private static Container container;
  private static int port;

  private TestServer()
  {
  }

  /**
   * Starts the server if it is not running yet.
   */
  public static synchronized void start()
  {
    // Start only once per JVM. Synchronized so that concurrent callers share one container and one
    // port.
    if (container != null) {
      return;
    }
    // Set before the deploy so the application reads it at startup. The timestamp gives each JVM
    // run its own empty repository directory.
    System.setProperty("policy-accessor.wsm.repository.path",
                       new File("target/test-repository-" + System.currentTimeMillis()).getAbsolutePath());
    Configuration configuration = new Configuration().loadFrom("conf/tomee-embedded.properties").randomHttpPort();
    container = new Container(configuration);
    container.deployClasspathAsWebApp("wsm-pm", new File("src/main/webapp"));
    // The HTTP port is read back from the configuration after deploying, because randomHttpPort
    // picks it. url() therefore needs start() first.
    port = configuration.getHttpPort();
    // No test stops the container. It closes when the JVM exits.
    Runtime.getRuntime().addShutdownHook(new Thread(container::close));
  }

  /** Returns the URL of a path under the application, e.g. /documents/names. */
  public static String url(String path)
  {
    // Starts the server lazily, so lookup and http need no explicit start().
    start();
    return "http://localhost:" + port + "/wsm-pm" + path;
  }

  /** Looks up a remote EJB as the given user, through the /ejb servlet. */
  @SuppressWarnings("unchecked")
  public static <T> T lookup(String name, String user, String password) throws NamingException
  {
    Properties env = new Properties();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
    env.put(Context.PROVIDER_URL, url("/ejb"));
    env.put(Context.SECURITY_PRINCIPAL, user);
    env.put(Context.SECURITY_CREDENTIALS, password);
    return (T)new InitialContext(env).lookup(name);
  }

  /** Returns the platform MBean server, which the application registers its MBeans in. */
  public static MBeanServer mbeans()
  {
    start();
    return ManagementFactory.getPlatformMBeanServer();
  }

  /** Returns the object name of one of the application's MBeans, e.g. DocumentManager. */
  public static ObjectName mbean(String key) throws Exception
  {
    // The key is not quoted. A key holding ',', '=', ':' or '"' gives
    // MalformedObjectNameException.
    return new ObjectName("oracle.wsm:type=PolicyManager,name=" + key);
  }

  /**
   * Makes an HTTP request; user null sends no credentials.
   * @return the status, a newline, and the body
   */
  public static String http(String method, String path, String user, String password, String json)
    throws IOException
  {
    HttpURLConnection connection = (HttpURLConnection)new URL(url(path)).openConnection();
    connection.setRequestMethod(method);
    if (user != null) {
      // With a null password this sends "user:null".
      connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
        (user + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }
    if (json != null) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
    }
    int status = connection.getResponseCode();
    // At status 400 and above the body is in the error stream, since getInputStream throws there.
    // The error stream may be null, which gives an empty body, e.g. "404\n".
    InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
    String text = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
    return status + "\n" + text;
  }
}
