package oracle.wsm.policymanager.bean.ejb;

import javax.ejb.Remote;

import oracle.wsm.policymanager.IUsageTracker;

/**
 * The remote business interface of the UsageTracker EJB.
 */
@Remote
public interface IRemoteUsageTracker extends IUsageTracker
{
}
