/*
 * Stand-in for the maker's security platform (oracle.security.jps), not available outside its
 * product: the failure of a security service.
 */
package oracle.security.jps;

public class JpsException extends Exception
{
  private static final long serialVersionUID = 1L;

  public JpsException(String message)
  {
    super(message);
  }

  public JpsException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
