package oracle.wsm.policymanager.bean.ejb;

import javax.ejb.Remote;

import oracle.wsm.policymanager.IUpgradeManager;

/**
 * The remote business interface of the UpgradeManager EJB.
 */
@Remote
public interface IRemoteUpgradeManager extends IUpgradeManager
{
}
