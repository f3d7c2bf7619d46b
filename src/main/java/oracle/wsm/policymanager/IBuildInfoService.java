package oracle.wsm.policymanager;

import java.util.Map;

/**
 * The build information of the policy manager's JAR files: wsm-pmserver, wsm-pmlib,
 * wsm-policy-core and wsm-secpol.
 */
public interface IBuildInfoService
{
  /**
   * Returns the build information of the JAR files whose names the argument contains, of all for "*".
   * @throws PolicyManagerException WSM-02101 for an empty or unknown name
   */
  String getBuildInfo(String jarFile) throws PolicyManagerException;

  /**
   * Returns the build information of one JAR file by key.
   * @throws PolicyManagerException WSM-02101 for an empty or unknown name
   */
  Map<String, String> getBuildInfoMap(String jarFile) throws PolicyManagerException;
}
