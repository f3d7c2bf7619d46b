package oracle.wsm.policymanager.ejb;

import javax.ejb.Local;

import oracle.wsm.policymanager.IStringUpdateService;

/**
 * The local business interface of the UpdateService EJB.
 */
@Local
public interface IStringUpdateServiceLocal extends IStringUpdateService
{
}
