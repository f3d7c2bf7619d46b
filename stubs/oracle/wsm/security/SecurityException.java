/*
 * Stand-in for the maker's security library (oracle.wsm.security), not available outside its product:
 * the failure of a security operation.
 */
package oracle.wsm.security;

public class SecurityException extends Exception
{
  private static final long serialVersionUID = 1L;

  public SecurityException(String message)
  {
    super(message);
  }

  public SecurityException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
