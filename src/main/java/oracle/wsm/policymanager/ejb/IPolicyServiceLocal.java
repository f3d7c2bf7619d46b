package oracle.wsm.policymanager.ejb;

import javax.ejb.Local;

import oracle.wsm.policymanager.IPolicyService;

/**
 * The local business interface of the PolicyService EJB.
 */
@Local
public interface IPolicyServiceLocal extends IPolicyService
{
}
