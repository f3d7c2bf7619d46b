/*
 * Stand-in for the maker's security library (oracle.wsm.security), not available outside its product:
 * the key store with its sign and encryption keys.
 */
package oracle.wsm.security.jps;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import oracle.wsm.security.SecurityException;

public class WsmKeyStore
{
  /** The types of key store. */
  public enum KEYSTORE_TYPES_ENUM { JKS, PKCS12, KSS }

  public static boolean isPasswordProtected(String keystoreType)
  {
    throw new UnsupportedOperationException("diagnostics: checkCredentialStoreAndKeystoreConfiguration");
  }

  public X509Certificate getSignCert() throws SecurityException
  {
    throw new UnsupportedOperationException("diagnostics: checkCredentialStoreAndKeystoreConfiguration");
  }

  public X509Certificate getCryptCert() throws SecurityException
  {
    throw new UnsupportedOperationException("diagnostics: checkCredentialStoreAndKeystoreConfiguration");
  }

  public PrivateKey getSignKey() throws SecurityException
  {
    throw new UnsupportedOperationException("diagnostics: checkCredentialStoreAndKeystoreConfiguration");
  }

  public PrivateKey getCryptKey() throws SecurityException
  {
    throw new UnsupportedOperationException("diagnostics: checkCredentialStoreAndKeystoreConfiguration");
  }
}
