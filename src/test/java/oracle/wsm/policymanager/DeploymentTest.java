/*
 * Starts the embedded server and checks the deployment: four EJBs look up as policyadmin, five
 * MBeans are registered, two REST resources answer for both roles, and the executor of the bean
 * jobs takes its user from the CSF key system property.
 */
package oracle.wsm.policymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.security.auth.Subject;

import oracle.security.jps.util.SubjectUtil;
import oracle.wsm.policymanager.bean.ejb.impl.EjbUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application deploys in TomEE embedded: its EJBs look up remotely, its MBeans are
 * registered and its REST resources answer behind the filter.
 */
public class DeploymentTest
{
  @BeforeClass
  public static void start()
  {
    TestServer.start();
  }

  @Test
  public void deploysEjbsMBeansAndRest() throws Exception
  {
    for (String ejb : new String[] { "DocumentManager", "UsageTracker", "UpgradeManager",
                                     "AlgorithmProcessor" }) {
      assertNotNull(ejb, TestServer.lookup(ejb, "policyadmin", "welcome1"));
    }
    for (String mbean : new String[] { "DocumentManager", "UsageTracker", "UpgradeManager",
                                       "AlgorithmProcessor", "Diagnostic" }) {
      assertTrue(mbean, TestServer.mbeans().isRegistered(TestServer.mbean(mbean)));
    }
    // TestServer.http returns the status and body on two lines; versioning is read as policyadmin,
    // transactionality as policyuser.
    assertEquals("200\ntrue", TestServer.http("GET", "/repository/versioning", "policyadmin", "welcome1", null));
    assertEquals("200\nfalse", TestServer.http("GET", "/repository/transactionality", "policyuser", "welcome1", null));
  }

  @Test
  public void beansRunAsTheUserOfTheCsfKey()
  {
    String property = "policymanager.jndi.lookup.csf.key";
    try {
      // Without the property, and with a key the credential store lacks, the executor runs as
      // OracleSystemUser outside the policy.Updater role; pm-csf-key switches it to policyadmin
      // inside that role.
      assertEquals("OracleSystemUser false", executorUser());
      System.setProperty(property, "pm-csf-key");
      assertEquals("policyadmin true", executorUser());
      System.setProperty(property, "no-such-key");
      assertEquals("OracleSystemUser false", executorUser());
    } finally {
      System.clearProperty(property);
    }
  }

  private static String executorUser()
  {
    Subject subject = EjbUtil.getActionExecutorForCSFKey().getSubject();
    // Joins user name and role flag so one assertEquals checks both.
    return SubjectUtil.getUserPrincipal(subject).getName() + " " + SubjectUtil.isUserInEnterpriseRole(subject, "policy.Updater");
  }

}
