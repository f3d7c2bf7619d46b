/*
 * Stand-in for the maker's security library (oracle.wsm.security), not available outside its product:
 * the key store configuration and its credentials. The key store is the file keystore.path of
 * type keystore.type (default the platform's); its password, and the alias and password of the
 * sign and encryption keys, are the credentials of the CSF keys keystore.pass.csf.key,
 * keystore.sig.csf.key and keystore.enc.csf.key in map keystore.csf.map (default
 * oracle.wsm.security) of the credential store.
 */
package oracle.wsm.security.policy.scenario.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Map;

import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;
import oracle.wsm.security.SecurityException;
import oracle.wsm.security.jps.JpsManager;
import oracle.wsm.security.jps.WsmKeyStore;

public class ScenarioUtils
{
  /** A user name and password read from the credential store. */
  public static class Credentials
  {
    private final String username;
    private final char[] password;

    Credentials(String username, char[] password)
    {
      this.username = username;
      this.password = password;
    }

    public String getUsername()
    {
      return username;
    }
  }

  /**
   * Returns the value of the named property, or null if it is not set.
   */
  public static String getConfigPropertyValue(String name, Object config, Object override,
                                              Map<String, String> properties)
  {
    return properties == null ? null : properties.get(name);
  }

  /**
   * Returns the credentials kept under the map and CSF key, or null if there are none.
   * @throws SecurityException if the credential store cannot be read
   */
  public static Credentials getKeyStoreCredsFromCSF(String mapName, String csfKey, CredentialStore store)
    throws SecurityException
  {
    try {
      PasswordCredential credential = store.getCredential(mapName, csfKey);
      return credential == null ? null : new Credentials(credential.getName(), credential.getPassword());
    } catch (JpsException e) {
      throw new SecurityException(e.getMessage(), e);
    }
  }

  /**
   * Opens the configured key store with its sign and encryption keys.
   * @throws SecurityException if a setting or credential is missing or the store cannot be read
   */
  public static WsmKeyStore getWsmKeyStore(Object config) throws SecurityException
  {
    Map<String, String> settings = new JpsManager().getKeyStoreConfig();
    String path = settings.get("keystore.path");
    if (path == null) {
      throw new SecurityException("The key store setting keystore.path is not configured");
    }
    String map = settings.getOrDefault("keystore.csf.map", "oracle.wsm.security");
    CredentialStore store = new CredentialStore();
    Credentials password = credentials(map, settings, "keystore.pass.csf.key", store);
    Credentials sign = credentials(map, settings, "keystore.sig.csf.key", store);
    Credentials crypt = credentials(map, settings, "keystore.enc.csf.key", store);
    try (InputStream in = new FileInputStream(path)) {
      KeyStore keyStore = KeyStore.getInstance(settings.getOrDefault("keystore.type", KeyStore.getDefaultType()));
      keyStore.load(in, password.password);
      return new WsmKeyStore(keyStore, sign.username, sign.password, crypt.username, crypt.password);
    } catch (Exception e) {
      throw new SecurityException("Cannot open the key store " + path + ": " + e.getMessage(), e);
    }
  }

  private static Credentials credentials(String map, Map<String, String> settings, String name,
                                         CredentialStore store) throws SecurityException
  {
    String csfKey = settings.get(name);
    Credentials credentials = csfKey == null ? null : getKeyStoreCredsFromCSF(map, csfKey, store);
    if (credentials == null) {
      throw new SecurityException("No credential in map " + map + " for " + name + " (" + csfKey + ")");
    }
    return credentials;
  }
}
