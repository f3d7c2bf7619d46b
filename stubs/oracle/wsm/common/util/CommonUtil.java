/*
 * Stand-in for the maker's common utilities (oracle.wsm.common), not available outside its
 * product: messages of a component's bundle (see ResourceManager).
 */
package oracle.wsm.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

import oracle.wsm.resources.ResourceManager;

public class CommonUtil
{
  /**
   * Formats the message of the key in the component's bundle with the arguments; with
   * prefixKey the key leads the message. An unknown key is formatted as it is.
   */
  public static String getLocalizedMessage(String component, Locale locale, String key,
                                           boolean prefixKey, Object[] args)
  {
    String pattern;
    try {
      pattern = ResourceManager.getBundle(component, locale == null ? Locale.getDefault() : locale)
                               .getString(key);
    } catch (MissingResourceException e) {
      pattern = key;
    }
    String message = args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    return prefixKey && !pattern.equals(key) ? key + ": " + message : message;
  }

  public static String getLocalizedMessage(String component, Locale locale, String key, Object[] args)
  {
    return getLocalizedMessage(component, locale, key, true, args);
  }
}
