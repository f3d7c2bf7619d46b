package oracle.wsm.policymanager.ejb;

import javax.ejb.Remote;

import oracle.wsm.policymanager.IStringPolicyService;

/**
 * The remote business interface of the PolicyService EJB.
 */
@Remote
public interface IStringPolicyServiceRemote extends IStringPolicyService
{
}
