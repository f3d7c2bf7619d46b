package oracle.wsm.policymanager;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;

/**
 * Finds the URL of the policy manager.
 */
public class AppServerConfigFactory
{
  private static final Logger LOGGER = Logger.getLogger(AppServerConfigFactory.class.getName());

  /**
   * Returns the URL of the policy manager: the url given, else beanInfo's
   * java.naming.provider.url, else the URL of this server's remote EJBs
   * (http://&lt;host&gt;:&lt;port&gt;/wsm-pm/ejb, from its HTTP connector), or null if
   * there is none.
   */
  public static String lookup(Map<String, String> beanInfo, String url, Object config)
  {
    if (url == null && beanInfo != null) {
      url = beanInfo.get(Context.PROVIDER_URL);
    }
    if (url != null) {
      return url;
    }
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    try {
      for (ObjectName connector : server.queryNames(new ObjectName("*:type=Connector,*"), null)) {
        if ("http".equals(server.getAttribute(connector, "scheme"))) {
          return "http://" + InetAddress.getLocalHost().getHostName() + ":"
                 + server.getAttribute(connector, "port") + "/wsm-pm/ejb";
        }
      }
    } catch (Exception e) {
      LOGGER.log(Level.FINE, "Cannot find the server's HTTP connector", e);
    }
    return null;
  }
}
