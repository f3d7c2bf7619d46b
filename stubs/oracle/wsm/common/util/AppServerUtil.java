/*
 * Stand-in for the maker's common utilities (oracle.wsm.common), not available outside its
 * product: facts about the application server, here TomEE.
 */
package oracle.wsm.common.util;

import oracle.wsm.config.ConfigurationManager;

public class AppServerUtil
{
  /**
   * Returns the internal system user: the setting security.internal.system.user, default
   * OracleSystemUser.
   */
  public static String getInternalSystemUser()
  {
    return ConfigurationManager.getInstance().getSetting("security.internal.system.user",
                                                         "OracleSystemUser");
  }

  /**
   * Tells whether the server is WebLogic: it is not.
   */
  public static boolean isWLS()
  {
    return false;
  }
}
