package oracle.wsm.policymanager.ejb;

import javax.ejb.Local;

import oracle.wsm.policymanager.IStringPolicyAccessService;

/**
 * The local business interface of the PolicyAccessService EJB.
 */
@Local
public interface IStringPolicyAccessServiceLocal extends IStringPolicyAccessService
{
}
