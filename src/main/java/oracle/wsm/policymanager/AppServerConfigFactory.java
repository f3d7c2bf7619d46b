package oracle.wsm.policymanager;

import java.util.Map;

/**
 * Finds the URL of the policy manager.
 */
public class AppServerConfigFactory
{
  public static String lookup(Map<String, String> beanInfo, String url, Object config)
  {
    throw new UnsupportedOperationException("diagnostics: checkPolicyManagerStatus");
  }
}
