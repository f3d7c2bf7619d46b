package oracle.wsm.policymanager.ejb;

import javax.ejb.Local;

import oracle.wsm.policymanager.IStringPolicyService;

/**
 * The local business interface of the PolicyService EJB.
 */
@Local
public interface IStringPolicyServiceLocal extends IStringPolicyService
{
}
