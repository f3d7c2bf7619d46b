package oracle.wsm.policymanager.util;

import javax.interceptor.InvocationContext;

import oracle.wsm.policymanager.bean.ejb.impl.EjbUtil;

/**
 * Helpers of the policy manager's EJBs.
 */
public class PolicyMgrUtil
{
  /**
   * Runs the invoked EJB method in a clean ADF context; see
   * {@link EjbUtil#removeCurrentADFContext(InvocationContext)}.
   */
  public static Object removeCurrentADFContext(InvocationContext ctx) throws Exception
  {
    // Pure delegation: the result and any exception come from EjbUtil unchanged.
    return EjbUtil.removeCurrentADFContext(ctx);
  }
}
