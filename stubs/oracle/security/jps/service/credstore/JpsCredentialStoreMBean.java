/*
 * Stand-in for the maker's security platform (oracle.security.jps), not available outside its
 * product: the management interface of the credential store (see JpsCredentialStore).
 */
package oracle.security.jps.service.credstore;

public interface JpsCredentialStoreMBean
{
  /** Returns the credential store's file. */
  String getLocation();
}
