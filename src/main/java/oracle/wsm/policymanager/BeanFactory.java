package oracle.wsm.policymanager;

import java.util.Map;

import javax.security.auth.Subject;

/**
 * Gives the policy manager's beans, local over a repository or remote.
 */
public class BeanFactory
{
  public static <T> T getBean(Class<T> beanClass, Map<String, String> beanInfo, Subject subject)
    throws PolicyManagerException
  {
    throw new UnsupportedOperationException("diagnostics: checkPolicyManagerStatus");
  }
}
