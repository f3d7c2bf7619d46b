package oracle.wsm.policymanager;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Information about the policy repository.
 */
public interface IRepositoryInfo
{
  /**
   * Returns the time of the last change to the repository, or null if it was never written.
   */
  Date getWriteTimestamp() throws RemoteException;

  /**
   * Tells whether the repository supports transactions.
   */
  boolean isTransactionalitySupported() throws IOException;

  /**
   * Tells whether the repository keeps versions of documents.
   */
  boolean isVersioningSupported() throws IOException;
}
