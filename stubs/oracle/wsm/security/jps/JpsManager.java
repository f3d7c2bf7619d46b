/*
 * Stand-in for the maker's security library (oracle.wsm.security), not available outside its product:
 * authentication against the user store, and the key store configuration: the settings
 * keystore.path, keystore.type, keystore.csf.map, keystore.pass.csf.key, keystore.sig.csf.key
 * and keystore.enc.csf.key of the configuration.
 */
package oracle.wsm.security.jps;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import oracle.security.jps.util.SubjectUtil;
import oracle.wsm.config.ConfigurationManager;

import oracle.wsm.security.SecurityException;
import oracle.wsm.security.policy.scenario.processor.WssTokenCallbackHandler;

public class JpsManager
{
  public JpsManager() throws SecurityException
  {
  }

  /**
   * Checks the user and password of the credentials against the user store.
   * @return the subject of the user, with the user's roles
   * @throws SecurityException for an unknown user or a wrong password
   */
  public Subject basicAuthenticate(WssTokenCallbackHandler handler, boolean identityAssertion)
    throws SecurityException
  {
    NameCallback name = new NameCallback("user");
    PasswordCallback password = new PasswordCallback("password", false);
    try {
      handler.handle(new Callback[] { name, password });
    } catch (Exception e) {
      throw new SecurityException("Cannot read the credentials", e);
    }
    String expected = SubjectUtil.readUserStore().getProperty("users." + name.getName());
    if (expected == null || !expected.equals(new String(password.getPassword()))) {
      throw new SecurityException("Authentication failed for user " + name.getName());
    }
    return SubjectUtil.createSubject(name.getName());
  }

  /**
   * Returns the key store settings that are configured, by name.
   */
  public Map<String, String> getKeyStoreConfig() throws SecurityException
  {
    Map<String, String> config = new HashMap<String, String>();
    for (String name : new String[] { "path", "type", "csf.map", "pass.csf.key", "sig.csf.key", "enc.csf.key" }) {
      String value = ConfigurationManager.getInstance().getSetting("keystore." + name, null);
      if (value != null && !value.trim().isEmpty()) {
        config.put("keystore." + name, value.trim());
      }
    }
    return config;
  }
}
