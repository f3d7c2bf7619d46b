/*
 * Stand-in for the maker's security platform (oracle.security.jps), not available outside its
 * product: runs code as a subject, and gives the action executor of a user.
 */
package oracle.security.jps.internal.api.runtime;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import oracle.security.jps.JpsException;
import oracle.security.jps.util.SubjectUtil;

public class SubjectSecurity
{
  private static final SubjectSecurity INSTANCE = new SubjectSecurity();

  public static SubjectSecurity getInstance() throws JpsException
  {
    return INSTANCE;
  }

  /**
   * Returns an executor that runs actions as a subject of the given user, with the user's roles.
   */
  public ActionExecutor getActionExecutor(String userName)
  {
    return new ActionExecutor(SubjectUtil.createSubject(userName));
  }

  /**
   * Runs the action as the given subject.
   */
  public <T> T executeAs(Subject subject, PrivilegedExceptionAction<T> action)
    throws PrivilegedActionException
  {
    return Subject.doAs(subject, action);
  }
}
