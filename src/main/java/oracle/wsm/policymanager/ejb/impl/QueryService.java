package oracle.wsm.policymanager.ejb.impl;

import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import oracle.wsm.policymanager.bean.ejb.impl.EjbUtil;
import oracle.wsm.policymanager.ejb.IQueryServiceLocal;
import oracle.wsm.policymanager.ejb.IQueryServiceRemote;
import oracle.wsm.policymanager.ejb.IStringQueryServiceLocal;
import oracle.wsm.policymanager.ejb.IStringQueryServiceRemote;
import oracle.wsm.policymanager.util.PolicyMgrUtil;

/**
 * The <code>QueryService</code> exposes the policy manager query
 * service as a stateless session bean.
 */
@Stateless(
  name = "QueryService",
  mappedName = "QueryService")
public class QueryService extends
  oracle.wsm.policymanager.impl.QueryService implements
  IQueryServiceLocal, IQueryServiceRemote, IStringQueryServiceLocal,
  IStringQueryServiceRemote
{
  /**
   * Create an instance of QueryService
   */
  public QueryService()
  {
    // The executor is set in the constructor, as in PolicyService, so it is ready before the first
    // query. This bean declares no @RolesAllowed of its own.
    super.setActionExecutor(EjbUtil.getActionExecutorForCSFKey());
  }

  /**
   * Removes the current ADF context around the invoked method.
   * 
   * @param ctx the InvocationContext for the method getting invoked.
   * @return the result of the invocation.
   * @throws Exception iff an error occurs
   */
  @AroundInvoke
  public Object removeCurrentADFContext(InvocationContext ctx)
    throws Exception
  {
    // This wraps every query method. The session context passed to setSessionContext below is
    // discarded, so this bean keeps no caller identity.
    return PolicyMgrUtil.removeCurrentADFContext(ctx);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSessionContext(SessionContext ctx)
  {
  }
}
