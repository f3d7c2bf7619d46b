package oracle.wsm.policymanager.ejb;

import javax.ejb.Local;

import oracle.wsm.policymanager.IUpdateService;

/**
 * The local business interface of the UpdateService EJB.
 */
@Local
public interface IUpdateServiceLocal extends IUpdateService
{
}
