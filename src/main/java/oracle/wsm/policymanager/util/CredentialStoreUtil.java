package oracle.wsm.policymanager.util;

import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;

/**
 * Reads credentials of the policy manager from the credential store.
 */
public class CredentialStoreUtil
{
  /** The credential store map of the policy manager's keys. */
  public static final String CSF_MAP = "oracle.wsm.security";

  /**
   * Returns the password credential kept under the CSF key, or null if there is none.
   */
  public static PasswordCredential getCredentialsFromCSF(String csfKey) throws JpsException
  {
    CredentialStore store = JpsContextFactory.getContextFactory().getContext()
                                             .getServiceInstance(CredentialStore.class);
    return store == null ? null : store.getCredential(CSF_MAP, csfKey);
  }
}
