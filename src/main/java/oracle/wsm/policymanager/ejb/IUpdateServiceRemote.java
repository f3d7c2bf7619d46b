package oracle.wsm.policymanager.ejb;

import javax.ejb.Remote;

import oracle.wsm.policymanager.IUpdateService;

/**
 * The remote business interface of the UpdateService EJB.
 */
@Remote
public interface IUpdateServiceRemote extends IUpdateService
{
}
