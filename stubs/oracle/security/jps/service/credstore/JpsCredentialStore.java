/*
 * Stand-in for the maker's security platform (oracle.security.jps), not available outside its
 * product: the credential store's management MBean, com.oracle.jps:type=JpsCredentialStore, which
 * the platform registers on a server where the credential store is configured. It tells the file
 * that the credential store reads.
 */
package oracle.security.jps.service.credstore;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.wsm.config.ConfigurationManager;

public class JpsCredentialStore implements JpsCredentialStoreMBean
{
  private static final String NAME = "com.oracle.jps:type=JpsCredentialStore";

  @Override
  public String getLocation()
  {
    return ConfigurationManager.getInstance().getSetting("jps.credstore.file", "conf/credentials.properties");
  }

  /** Registers the MBean in the server, if it is not there yet. */
  public static void register(MBeanServer server) throws JMException
  {
    if (!server.isRegistered(new ObjectName(NAME))) {
      server.registerMBean(new JpsCredentialStore(), new ObjectName(NAME));
    }
  }

  /** Unregisters the MBean from the server, if it is there. */
  public static void unregister(MBeanServer server) throws JMException
  {
    if (server.isRegistered(new ObjectName(NAME))) {
      server.unregisterMBean(new ObjectName(NAME));
    }
  }
}
