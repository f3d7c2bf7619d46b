/*
 * Stand-in for the maker's security platform (oracle.security.jps), not available outside its
 * product: the server's context factory, giving the default context.
 */
package oracle.security.jps.internal.api.runtime;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;

public class ServerContextFactory extends JpsContextFactory
{
  @Override
  public JpsContext getContext()
  {
    return new JpsContext();
  }
}
