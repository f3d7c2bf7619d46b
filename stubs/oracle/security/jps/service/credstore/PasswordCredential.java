/*
 * Stand-in for the maker's credential store (oracle.security.jps), not available outside its
 * product: a user name and password kept under a map and key.
 */
package oracle.security.jps.service.credstore;

public class PasswordCredential
{
  private final String name;
  private final char[] password;

  public PasswordCredential(String name, char[] password)
  {
    this.name = name;
    this.password = password;
  }

  public String getName()
  {
    return name;
  }

  public char[] getPassword()
  {
    return password.clone();
  }
}
