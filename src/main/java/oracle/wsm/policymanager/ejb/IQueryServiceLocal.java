package oracle.wsm.policymanager.ejb;

import javax.ejb.Local;

/**
 * The local business interface of the QueryService EJB.
 */
@Local
public interface IQueryServiceLocal
{
}
