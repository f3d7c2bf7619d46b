/*
 * Stand-in for the maker's policy core library (oracle.wsm.policy, wsm-policy-core.jar), not
 * available outside its product: the build information of that library.
 */
package oracle.wsm.policy;

import java.util.LinkedHashMap;
import java.util.Map;

public class BuildInfo
{
  public static final String JAR_FILE = "wsm-policy-core";
  public static final String VIEW_LABEL = "ENTSEC_11.1.1.7.0_GENERIC_130225.1523";
  public static final String VIEW_TXN_NAME = "NONE";
  public static final String BUILD_TIME = "02/25/2013 17:08:51 PST";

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

  protected static Map<String, String> map(String jar, String label, String txn, String time)
  {
    Map<String, String> info = new LinkedHashMap<String, String>();
    info.put("JAR_FILE", jar);
    info.put("VIEW_LABEL", label);
    info.put("VIEW_TXN_NAME", txn);
    info.put("BUILD_TIME", time);
    return info;
  }

  protected static String text(Map<String, String> info)
  {
    return String.format("JAR_FILE:  %s\n  VIEW_LABEL           = %s\n  VIEW_TXN_NAME        = %s\n  BUILD_TIME           = %s\n",
                         info.values().toArray());
  }
}
