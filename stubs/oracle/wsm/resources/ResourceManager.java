/*
 * Stand-in for the maker's resource manager (oracle.wsm.resources), not available outside its
 * product: the message bundle of a component is oracle.wsm.resources.<component>.MessageBundle.
 */
package oracle.wsm.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceManager
{
  public static ResourceBundle getBundle(String component, Locale locale)
  {
    return ResourceBundle.getBundle("oracle.wsm.resources." + component + ".MessageBundle", locale);
  }
}
