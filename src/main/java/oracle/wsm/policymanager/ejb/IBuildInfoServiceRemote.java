package oracle.wsm.policymanager.ejb;

import javax.ejb.Remote;

import oracle.wsm.policymanager.IBuildInfoService;

/**
 * The remote business interface of the BuildInfoService EJB.
 */
@Remote
public interface IBuildInfoServiceRemote extends IBuildInfoService
{
}
