package oracle.wsm.policymanager;

import oracle.wsm.common.util.CommonUtil;

/**
 * A failure of the policy manager, identified by its message key (for example WSM-02101) in the
 * policy manager's message bundle.
 */
public class PolicyManagerException extends Exception
{
  private static final long serialVersionUID = 1L;

  private final String key;

  public PolicyManagerException(String key, Object[] args)
  {
    this(key, args, null);
  }

  public PolicyManagerException(String key, Object[] args, Throwable cause)
  {
    super(CommonUtil.getLocalizedMessage("policymanager", null, key, true, args), cause);
    this.key = key;
  }

  /**
   * Returns the message key, for example WSM-02101.
   */
  public String getKey()
  {
    return key;
  }
}
