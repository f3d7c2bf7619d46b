package oracle.wsm.policymanager.ejb;

import javax.ejb.Remote;

import oracle.wsm.policymanager.IPolicyAccessService;

/**
 * The remote business interface of the PolicyAccessService EJB.
 */
@Remote
public interface IPolicyAccessServiceRemote extends IPolicyAccessService
{
}
