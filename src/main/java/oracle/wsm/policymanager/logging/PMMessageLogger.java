package oracle.wsm.policymanager.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.wsm.common.util.CommonUtil;

/**
 * Logs the policy manager's messages, read from its message bundle.
 */
public class PMMessageLogger
{
  private static final Logger LOGGER = Logger.getLogger(PMMessageLogger.class.getName());

  private static void log(Level level, String key, Object... args)
  {
    if (LOGGER.isLoggable(level)) {
      LOGGER.log(level, CommonUtil.getLocalizedMessage("policymanager", null, key, true, args));
    }
  }

  /** The CSF key names no credential. */
  public static void warningInvalidCSF(String csfKey)
  {
    log(Level.WARNING, "WSM-02081", csfKey);
  }

  /** Access to a credential was denied. */
  public static void warningAccessPermissionDenied(String reason)
  {
    log(Level.WARNING, "WSM-02082", reason);
  }

  /** A REST call failed. */
  public static void severeRESTServiceException(int status, String message, String type, String path)
  {
    log(Level.SEVERE, "WSM-02083", status, message, type, path);
  }
}
