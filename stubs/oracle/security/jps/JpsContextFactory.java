/*
 * Stand-in for the maker's security platform (oracle.security.jps), not available outside its
 * product: the factory of security contexts.
 */
package oracle.security.jps;

import oracle.security.jps.internal.api.runtime.ServerContextFactory;

public abstract class JpsContextFactory
{
  public static JpsContextFactory getContextFactory() throws JpsException
  {
    return new ServerContextFactory();
  }

  public abstract JpsContext getContext() throws JpsException;
}
