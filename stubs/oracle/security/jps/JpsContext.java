/*
 * Stand-in for the maker's security platform (oracle.security.jps), not available outside its
 * product: the context that hands out the security services, here the credential store.
 */
package oracle.security.jps;

import oracle.security.jps.service.credstore.CredentialStore;

public class JpsContext
{
  private final CredentialStore credentialStore = new CredentialStore();

  /**
   * Returns the service of the given type, or null if this context has none.
   */
  public <T> T getServiceInstance(Class<T> serviceClass)
  {
    return serviceClass.isInstance(credentialStore) ? serviceClass.cast(credentialStore) : null;
  }
}
