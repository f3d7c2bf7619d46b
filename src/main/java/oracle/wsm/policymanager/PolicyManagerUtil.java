package oracle.wsm.policymanager;

import java.security.AccessControlException;

import javax.security.auth.Subject;

import oracle.security.jps.util.SubjectUtil;

/**
 * Permission checks of the policy manager. Checks are made only on threads that asked for them
 * (the REST filter does, around each request).
 */
public class PolicyManagerUtil
{
  private static final ThreadLocal<Boolean> CHECK_PERMISSION = new ThreadLocal<Boolean>();

  /**
   * Turns permission checks on or off for the current thread.
   */
  public static void setCheckPermission(boolean checkPermission)
  {
    if (checkPermission) {
      CHECK_PERMISSION.set(Boolean.TRUE);
    } else {
      CHECK_PERMISSION.remove();
    }
  }

  /**
   * While checks are on for the current thread, refuses a call of the bean's method that does
   * not run as an authenticated subject.
   * @throws AccessControlException when refused
   */
  public static void checkPermission(String beanName, String methodName)
  {
    if (CHECK_PERMISSION.get() == null) {
      return;
    }
    Subject subject = SubjectUtil.getCurrentSubject();
    if (subject == null || SubjectUtil.getUserPrincipal(subject) == null) {
      throw new AccessControlException("Access to " + beanName + "." + methodName
                                       + " requires an authenticated user");
    }
  }
}
