/*
 * Stand-in for the maker's JMX framework services (oracle.as.jmx.framework), not available
 * outside its product: what the framework injects into an MBean, here only the caller's locale.
 */
package oracle.as.jmx.framework.services;

import java.util.Locale;

public interface JMXSupport
{
  Locale getLocale();
}
