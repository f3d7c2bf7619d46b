package oracle.wsm.policymanager.bean.ejb;

import javax.ejb.Remote;

import oracle.wsm.policymanager.IAlgorithmProcessor;

/**
 * The remote business interface of the AlgorithmProcessor EJB.
 */
@Remote
public interface IRemoteAlgorithmProcessor extends IAlgorithmProcessor
{
}
