/*
 * Publishes five policy manager MBeans in the JVM's platform MBean server while the web
 * application runs, and takes them out again when it stops. On start, createMBeans wraps each
 * implementation in a StandardMBean bound to its management interface. Each one is registered
 * under DOMAIN plus its key, in insertion order, and the server is then passed to
 * JpsCredentialStore.register. On stop, the same five keys are unregistered one at a time,
 * followed by the credential store. Failures there are only logged, so every later step is still
 * attempted.
 */
package oracle.wsm.policymanager.bean.mbean.impl;

import java.lang.management.ManagementFactory;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.security.jps.service.credstore.JpsCredentialStore;
import oracle.wsm.diagnostic.bean.mbean.IDiagnosticMBean;
import oracle.wsm.diagnostic.bean.mbean.impl.DiagnosticMBean;
import oracle.wsm.policymanager.bean.mbean.IAlgorithmProcessorMBean;
import oracle.wsm.policymanager.bean.mbean.IDocumentManagerMBean;
import oracle.wsm.policymanager.bean.mbean.IUpgradeManagerMBean;
import oracle.wsm.policymanager.bean.mbean.IUsageTrackerMBean;

/**
 * Registers the policy manager's MBeans in the platform MBean server when the application
 * starts, and unregisters them when it stops.
 */
public class MBeanRegistrationListener implements ServletContextListener
{
  private static final String CLASSNAME = MBeanRegistrationListener.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  /** The domain of the MBeans' object names. */
  public static final String DOMAIN = "oracle.wsm:type=PolicyManager,name=";

  @Override
  public void contextInitialized(ServletContextEvent event)
  {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    try {
      for (Map.Entry<String, StandardMBean> mbean : createMBeans().entrySet()) {
        ObjectName name = new ObjectName(DOMAIN + mbean.getKey());
        // Removing a leftover MBean first lets a redeployed application take over the name.
        // Without this, registerMBean would throw InstanceAlreadyExistsException, a JMException,
        // and startup would abort.
        if (server.isRegistered(name)) {
          server.unregisterMBean(name);
        }
        server.registerMBean(mbean.getValue(), name);
        LOGGER.fine("Registered MBean " + name);
      }
      JpsCredentialStore.register(server);
    } catch (JMException e) {
      throw new IllegalStateException("Cannot register the policy manager MBeans", e);
    }
  }

  @Override
  public void contextDestroyed(ServletContextEvent event)
  {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    // These keys must match the keys put in createMBeans. A key added there but not here would
    // stay registered after the application stops.
    for (String key : new String[] { "DocumentManager", "UsageTracker", "UpgradeManager",
                                     "AlgorithmProcessor", "Diagnostic" }) {
      try {
        server.unregisterMBean(new ObjectName(DOMAIN + key));
      } catch (JMException e) {
        LOGGER.log(Level.FINE, "MBean " + key + " was not registered", e);
      }
    }
    try {
      JpsCredentialStore.unregister(server);
    } catch (JMException e) {
      LOGGER.log(Level.FINE, "The credential store MBean could not be unregistered", e);
    }
  }

  private static Map<String, StandardMBean> createMBeans() throws JMException
  {
    // The LinkedHashMap keeps the put order, which is the order contextInitialized registers them
    // in.
    Map<String, StandardMBean> mbeans = new LinkedHashMap<String, StandardMBean>();
    // Naming the interface explicitly exposes only that interface's operations. The constructor
    // throws NotCompliantMBeanException, a JMException, if the implementation does not match it.
    mbeans.put("DocumentManager", new StandardMBean(new DocumentManagerMBean(), IDocumentManagerMBean.class));
    mbeans.put("UsageTracker", new StandardMBean(new UsageTrackerMBean(), IUsageTrackerMBean.class));
    mbeans.put("UpgradeManager", new StandardMBean(new UpgradeManagerMBean(), IUpgradeManagerMBean.class));
    mbeans.put("AlgorithmProcessor", new StandardMBean(new AlgorithmProcessorMBean(), IAlgorithmProcessorMBean.class));
    mbeans.put("Diagnostic", new StandardMBean(new DiagnosticMBean(), IDiagnosticMBean.class));
    return mbeans;
  }
}
