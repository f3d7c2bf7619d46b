/*
 * Stand-in for the maker's security policy library (oracle.wsm.security.policy, wsm-secpol.jar),
 * not available outside its product: the build information of that library.
 */
package oracle.wsm.security.policy;

import java.util.Map;

public class BuildInfo extends oracle.wsm.policy.BuildInfo
{
  public static final String JAR_FILE = "wsm-secpol";
  public static final String BUILD_TIME = "02/25/2013 17:10:12 PST";

  /** Returns the build information of this library as text. */
  public static String getBuildInfo()
  {
    return text(getBuildInfoMap());
  }

  /** Returns the build information of this library by key. */
  public static Map<String, String> getBuildInfoMap()
  {
    return map(JAR_FILE, VIEW_LABEL, VIEW_TXN_NAME, BUILD_TIME);
  }
}
