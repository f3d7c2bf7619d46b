/*
 * Stand-in for the maker's security library (oracle.wsm.security), not available outside its product:
 * reads the HTTP Basic credentials of a message.
 */
package oracle.wsm.security.policy.scenario.processor;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.security.auth.callback.CallbackHandler;

import oracle.wsm.common.sdk.IMessageContext;
import oracle.wsm.common.sdk.RESTHttpMessageContext;
import oracle.wsm.security.SecurityException;
import oracle.wsm.security.util.TenantUtil;

public class HttpBasicAuthProcessor
{
  /**
   * Returns a handler of the Basic credentials of the message's Authorization header, or null if
   * the header is absent, empty or not Basic.
   * @throws SecurityException for credentials that cannot be decoded
   */
  public static CallbackHandler verify(Object config, IMessageContext context) throws SecurityException
  {
    if (!(context instanceof RESTHttpMessageContext)
        || ((RESTHttpMessageContext)context).getTransportContext() == null) {
      return null;
    }
    String header = ((RESTHttpMessageContext)context).getTransportContext().getRequest()
                                                      .getHeader("Authorization");
    if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6) || header.trim().length() <= 6) {
      return null;
    }
    String credentials;
    try {
      credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      throw new SecurityException("The Basic credentials are not Base64", e);
    }
    int colon = credentials.indexOf(':');
    if (colon < 0) {
      throw new SecurityException("The Basic credentials are not user:password");
    }
    return new WssTokenCallbackHandler(credentials.substring(0, colon),
                                       credentials.substring(colon + 1).toCharArray(),
                                       TenantUtil.getTenantName());
  }
}
