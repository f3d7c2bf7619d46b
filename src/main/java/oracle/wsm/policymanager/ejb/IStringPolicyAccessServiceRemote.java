package oracle.wsm.policymanager.ejb;

import javax.ejb.Remote;

import oracle.wsm.policymanager.IStringPolicyAccessService;

/**
 * The remote business interface of the PolicyAccessService EJB.
 */
@Remote
public interface IStringPolicyAccessServiceRemote extends IStringPolicyAccessService
{
}
