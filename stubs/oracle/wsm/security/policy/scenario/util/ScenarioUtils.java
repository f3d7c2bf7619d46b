/*
 * Stand-in for the maker's security library (oracle.wsm.security), not available outside its product:
 * the key store configuration and its credentials.
 */
package oracle.wsm.security.policy.scenario.util;

import java.util.Map;

import oracle.security.jps.service.credstore.CredentialStore;
import oracle.wsm.security.SecurityException;
import oracle.wsm.security.jps.WsmKeyStore;

public class ScenarioUtils
{
  /** A user name and password read from the credential store. */
  public static class Credentials
  {
    public String getUsername()
    {
      throw new UnsupportedOperationException("diagnostics: checkCredentialStoreAndKeystoreConfiguration");
    }
  }

  public static String getConfigPropertyValue(String name, Object config, Object override,
                                              Map<String, String> properties)
  {
    throw new UnsupportedOperationException("diagnostics: checkCredentialStoreAndKeystoreConfiguration");
  }

  public static Credentials getKeyStoreCredsFromCSF(String mapName, String csfKey, CredentialStore store)
    throws SecurityException
  {
    throw new UnsupportedOperationException("diagnostics: checkCredentialStoreAndKeystoreConfiguration");
  }

  public static WsmKeyStore getWsmKeyStore(Object config) throws SecurityException
  {
    throw new UnsupportedOperationException("diagnostics: checkCredentialStoreAndKeystoreConfiguration");
  }
}
