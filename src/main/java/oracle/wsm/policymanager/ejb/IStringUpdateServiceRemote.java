package oracle.wsm.policymanager.ejb;

import javax.ejb.Remote;

import oracle.wsm.policymanager.IStringUpdateService;

/**
 * The remote business interface of the UpdateService EJB.
 */
@Remote
public interface IStringUpdateServiceRemote extends IStringUpdateService
{
}
