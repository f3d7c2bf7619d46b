/*
 * Stand-in for the maker's security platform (oracle.security.jps), not available outside its
 * product: runs actions as one subject.
 */
package oracle.security.jps.internal.api.runtime;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public class ActionExecutor
{
  private final Subject subject;

  public ActionExecutor(Subject subject)
  {
    this.subject = subject;
  }

  /**
   * Runs the action as this executor's subject.
   */
  public <T> T execute(PrivilegedExceptionAction<T> action) throws PrivilegedActionException
  {
    return Subject.doAs(subject, action);
  }

  public Subject getSubject()
  {
    return subject;
  }
}
