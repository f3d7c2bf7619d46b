/*
 * Stand-in for the maker's credential store (oracle.security.jps), not available outside its
 * product. It reads a properties file, named by the setting jps.credstore.file (default
 * conf/credentials.properties), whose entries are "map/key=user:password".
 */
package oracle.security.jps.service.credstore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.security.jps.JpsException;
import oracle.wsm.config.ConfigurationManager;

public class CredentialStore
{
  /**
   * Returns the credential kept under the map and key, or null if there is none.
   */
  public PasswordCredential getCredential(String mapName, String key) throws JpsException
  {
    String path = ConfigurationManager.getInstance().getSetting("jps.credstore.file",
                                                                "conf/credentials.properties");
    Properties store = new Properties();
    try (InputStream in = new FileInputStream(path)) {
      store.load(in);
    } catch (IOException e) {
      throw new JpsException("Cannot read the credential store " + path, e);
    }
    String value = store.getProperty(mapName + "/" + key);
    if (value == null) {
      return null;
    }
    int colon = value.indexOf(':');
    if (colon < 0) {
      throw new JpsException("Credential " + mapName + "/" + key + " is not user:password");
    }
    return new PasswordCredential(value.substring(0, colon), value.substring(colon + 1).toCharArray());
  }
}
