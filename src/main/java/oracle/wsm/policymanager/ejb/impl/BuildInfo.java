package oracle.wsm.policymanager.ejb.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>BuildInfo</code> class provides version information for the
 * <code>wsm-pmserver.jar</code> file.
 * 
 */
public class BuildInfo
{
  /**
   * getBuildInfo prints this name as its first line. BuildInfoService matches the literal
   * "wsm-pmserver" rather than this constant, so renaming it here does not change that lookup.
   */
  public static final String JAR_FILE="wsm-pmserver";
  /**
   * The view label of this build.
   */
  public static final String VIEW_LABEL="ENTSEC_11.1.1.7.0_GENERIC_130225.1523";


  /**
   * The view transaction name of this build.
   */
  public static final String VIEW_TXN_NAME="NONE";

  /**
   * The build time (mm/dd/yyyy hh:mi:ss zone) of this build.
   */
  public static final String BUILD_TIME="02/25/2013 17:13:35 PST";


  /**
   * Returns a string containing the build information for this jar file.
   * 
   * @return the build information for this jar file.
   */
  public static String getBuildInfo()
  {
    StringBuilder buildInfo=new StringBuilder();

    // jar file name
    buildInfo.append("JAR_FILE:  ").append(JAR_FILE).append("\n");
    // Every line ends in a newline, so when BuildInfoService appends several jars' reports back to
    // back, each entry stays on its own line.
    buildInfo.append("  VIEW_LABEL           = ").append(VIEW_LABEL).append("\n");
    buildInfo.append("  VIEW_TXN_NAME        = ").append(VIEW_TXN_NAME).append("\n");
    buildInfo.append("  BUILD_TIME           = ").append(BUILD_TIME).append("\n");

    return buildInfo.toString();
  }
  
  /**
   * Returns a <code>Map</code> containing the build information for this jar file.
   * 
   * @return the build information for this jar file.
   */
  public static Map<String, String> getBuildInfoMap()
  {
    // Each call builds a new map, so a caller may change it without affecting later calls. The
    // keys are the constant names, and HashMap gives no particular iteration order.
    Map<String, String> buildInfo=new HashMap<String, String>();
    buildInfo.put("JAR_FILE", JAR_FILE);
    buildInfo.put("VIEW_LABEL", VIEW_LABEL);
    buildInfo.put("VIEW_TXN_NAME", VIEW_TXN_NAME);
    buildInfo.put("BUILD_TIME", BUILD_TIME);
    return buildInfo;
  }

  /**
   * The <code>main</code> method prints out the build information in a
   * simplified format.
   * 
   * @param args This parameter is ignored.
   */
  public static void main(String[] args)
  {
    // This simplified form leaves out the JAR_FILE line.
    System.out.println("VIEW_LABEL:     " + VIEW_LABEL + "\n" +
                        "VIEW_TXN_NAME:  " + VIEW_TXN_NAME + "\n" +
                        "BUILD_TIME:     " + BUILD_TIME);
  }
}
