package oracle.wsm.policymanager.ejb;

import javax.ejb.Remote;

/**
 * The remote business interface of the QueryService EJB.
 */
@Remote
public interface IQueryServiceRemote
{
}
