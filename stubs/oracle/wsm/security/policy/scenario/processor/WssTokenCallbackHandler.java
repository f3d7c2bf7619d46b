/*
 * Stand-in for the maker's security library (oracle.wsm.security), not available outside its product:
 * the user name, password and tenant of HTTP Basic credentials.
 */
package oracle.wsm.security.policy.scenario.processor;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class WssTokenCallbackHandler implements CallbackHandler
{
  private final String username;
  private final char[] password;
  private final String tenantName;

  public WssTokenCallbackHandler(String username, char[] password, String tenantName)
  {
    this.username = username;
    this.password = password;
    this.tenantName = tenantName;
  }

  @Override
  public void handle(Callback[] callbacks) throws UnsupportedCallbackException
  {
    for (Callback callback : callbacks) {
      if (callback instanceof NameCallback) {
        ((NameCallback)callback).setName(username);
      } else if (callback instanceof PasswordCallback) {
        ((PasswordCallback)callback).setPassword(password);
      } else {
        throw new UnsupportedCallbackException(callback);
      }
    }
  }

  public String getUsername()
  {
    return username;
  }

  public String getTenantName()
  {
    return tenantName;
  }
}
