package oracle.wsm.policymanager.ejb;

import javax.ejb.Local;

import oracle.wsm.policymanager.IPolicyAccessService;

/**
 * The local business interface of the PolicyAccessService EJB.
 */
@Local
public interface IPolicyAccessServiceLocal extends IPolicyAccessService
{
}
