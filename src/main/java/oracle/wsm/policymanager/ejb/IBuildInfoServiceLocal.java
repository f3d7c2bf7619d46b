package oracle.wsm.policymanager.ejb;

import javax.ejb.Local;

import oracle.wsm.policymanager.IBuildInfoService;

/**
 * The local business interface of the BuildInfoService EJB.
 */
@Local
public interface IBuildInfoServiceLocal extends IBuildInfoService
{
}
