package oracle.wsm.policymanager.bean.ejb;

import javax.ejb.Remote;

import oracle.wsm.policymanager.IDocumentManager;

/**
 * The remote business interface of the DocumentManager EJB.
 */
@Remote
public interface IRemoteDocumentManager extends IDocumentManager
{
}
