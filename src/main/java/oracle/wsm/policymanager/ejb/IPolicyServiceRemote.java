package oracle.wsm.policymanager.ejb;

import javax.ejb.Remote;

import oracle.wsm.policymanager.IPolicyService;

/**
 * The remote business interface of the PolicyService EJB.
 */
@Remote
public interface IPolicyServiceRemote extends IPolicyService
{
}
