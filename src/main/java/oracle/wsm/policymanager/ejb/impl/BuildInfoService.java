package oracle.wsm.policymanager.ejb.impl;

import java.util.Map;
import java.util.logging.Logger;

import javax.ejb.Stateless;

import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.ejb.IBuildInfoServiceLocal;
import oracle.wsm.policymanager.ejb.IBuildInfoServiceRemote;

/**
 * The <code>BuildInfoService</code> class provides access to the build
 * information about a JAR file (or <code>all</code> JAR files used by the
 * <code>wsm-pmserver.jar</code> file).
 */
@Stateless
public class BuildInfoService
  implements IBuildInfoServiceRemote, IBuildInfoServiceLocal
{
  /**
   * The string that is sent back when an empty JAR file name is passed in.
   */
  private static final String NO_JAR = 
    "JAR file not specified.";

  /**
   * The string that is sent back to the client when a bad JAR file name
   * has been sent.
   */
  private static final String BAD_JAR = 
    "Unknown JAR file specified.";

  /*
   * The logging helper.
   */
  private static final Logger LOGGER = 
    Logger.getLogger(BuildInfoService.class.getName());

  /**
   * {@inheritDoc}
   */
  public String getBuildInfo(String jarFile)
    throws PolicyManagerException
  {
    StringBuilder buildInfo = new StringBuilder();
    
    // if the jarfile is not specified, we don't know what to return
    if (jarFile.equals(""))
    {
      // A null jarFile never gets here, because jarFile.equals("") throws NullPointerException
      // first. Both failures use error code WSM-02101 and differ only in the message argument.
      LOGGER.fine(NO_JAR);
      throw new PolicyManagerException("WSM-02101", new Object[] { NO_JAR });
    }
    else
    {
      // check for all choices
      if (jarFile.equals("*") || jarFile.contains("wsm-pmlib"))
      {
        // These checks are substring tests and do not exclude one another. "*" concatenates all
        // four reports in this block order, and a name such as "wsm-pmserver.jar" still matches.
        buildInfo.append(oracle.wsm.policymanager.impl.BuildInfo.getBuildInfo());
      }
      if (jarFile.equals("*") || jarFile.contains("wsm-pmserver"))
      {
        buildInfo.append(BuildInfo.getBuildInfo());
      }
      if (jarFile.equals("*") || jarFile.contains("wsm-policy-core"))
      {
        buildInfo.append(oracle.wsm.policy.BuildInfo.getBuildInfo());
      }
      if (jarFile.equals("*") || jarFile.contains("wsm-secpol"))
      {
        buildInfo.append(oracle.wsm.security.policy.BuildInfo.getBuildInfo());
      }
      
      // if there was nothing appended, we didn't match anything
      if (buildInfo.length() == 0)
      {
        // An empty builder means nothing matched. This relies on every matched report being
        // non-empty.
        LOGGER.fine(BAD_JAR);
        // The rejected name is only logged and is not put in the exception sent back to the
        // client.
        LOGGER.fine(jarFile);
        throw new PolicyManagerException("WSM-02101", new Object[] { BAD_JAR });
      }
    }
    return buildInfo.toString();
  }

  /**
   * {@inheritDoc}
   */
  public Map<String, String> getBuildInfoMap(String jarFile)
    throws PolicyManagerException
  {
    // if the jarfile is not specified, we don't know what to return
    if (jarFile.equals(""))
    {
      LOGGER.fine(NO_JAR);
      throw new PolicyManagerException("WSM-02101", new Object[] { NO_JAR });
    }
    // check for all choices
    if (jarFile.equals("wsm-pmlib"))
    {
      // The map lookup needs an exact name. "*" or "wsm-pmserver.jar" fall through to BAD_JAR,
      // although getBuildInfo accepts them.
      return oracle.wsm.policymanager.impl.BuildInfo.getBuildInfoMap();
    }
    if (jarFile.equals("wsm-pmserver"))
    {
      return BuildInfo.getBuildInfoMap();
    }
    if (jarFile.equals("wsm-policy-core"))
    {
      return oracle.wsm.policy.BuildInfo.getBuildInfoMap();
    }
    if (jarFile.equals("wsm-secpol"))
    {
      return oracle.wsm.security.policy.BuildInfo.getBuildInfoMap();
    }
    // NOTE: getting all is not supported for the map.
    // if we get here, we don't recognize the jar file
    LOGGER.fine(BAD_JAR);
    LOGGER.fine(jarFile);
    throw new PolicyManagerException("WSM-02101", new Object[] { BAD_JAR });
  }
}
