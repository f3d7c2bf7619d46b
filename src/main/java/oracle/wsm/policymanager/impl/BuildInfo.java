package oracle.wsm.policymanager.impl;

import java.util.Map;

/**
 * The build information of the policy manager library, <code>wsm-pmlib.jar</code>.
 */
public class BuildInfo extends oracle.wsm.policy.BuildInfo
{
  public static final String JAR_FILE = "wsm-pmlib";
  public static final String BUILD_TIME = "02/25/2013 17:12:02 PST";

  /**
   * Returns the build information of this library as text.
   */
  public static String getBuildInfo()
  {
    return text(getBuildInfoMap());
  }

  /**
   * Returns the build information of this library by key: JAR_FILE, VIEW_LABEL, VIEW_TXN_NAME
   * and BUILD_TIME.
   */
  public static Map<String, String> getBuildInfoMap()
  {
    return map(JAR_FILE, VIEW_LABEL, VIEW_TXN_NAME, BUILD_TIME);
  }
}
