/*
 * Stand-in for the maker's security library (oracle.wsm.security), not available outside its product:
 * the key store with its sign and encryption keys, over a java.security.KeyStore.
 */
package oracle.wsm.security.jps;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import oracle.wsm.security.SecurityException;

public class WsmKeyStore
{
  /** The types of key store. */
  public enum KEYSTORE_TYPES_ENUM { JKS, PKCS12, KSS }

  private final KeyStore keyStore;
  private final String signAlias;
  private final char[] signPassword;
  private final String cryptAlias;
  private final char[] cryptPassword;

  public WsmKeyStore(KeyStore keyStore, String signAlias, char[] signPassword, String cryptAlias,
                     char[] cryptPassword)
  {
    this.keyStore = keyStore;
    this.signAlias = signAlias;
    this.signPassword = signPassword;
    this.cryptAlias = cryptAlias;
    this.cryptPassword = cryptPassword;
  }

  /**
   * Tells whether a key store of the type is opened with a password: all but KSS.
   */
  public static boolean isPasswordProtected(String keystoreType)
  {
    return !KEYSTORE_TYPES_ENUM.KSS.toString().equals(keystoreType);
  }

  /** Returns the certificate of the sign key, or null if the store has none. */
  public X509Certificate getSignCert() throws SecurityException
  {
    return getCert(signAlias);
  }

  /** Returns the certificate of the encryption key, or null if the store has none. */
  public X509Certificate getCryptCert() throws SecurityException
  {
    return getCert(cryptAlias);
  }

  /** Returns the sign key, or null if the store has none. */
  public PrivateKey getSignKey() throws SecurityException
  {
    return getKey(signAlias, signPassword);
  }

  /** Returns the encryption key, or null if the store has none. */
  public PrivateKey getCryptKey() throws SecurityException
  {
    return getKey(cryptAlias, cryptPassword);
  }

  private X509Certificate getCert(String alias) throws SecurityException
  {
    try {
      return (X509Certificate)keyStore.getCertificate(alias);
    } catch (GeneralSecurityException e) {
      throw new SecurityException("Cannot read the certificate of " + alias + ": " + e.getMessage(), e);
    }
  }

  private PrivateKey getKey(String alias, char[] password) throws SecurityException
  {
    try {
      Key key = keyStore.getKey(alias, password);
      return key instanceof PrivateKey ? (PrivateKey)key : null;
    } catch (GeneralSecurityException e) {
      throw new SecurityException("Cannot read the key " + alias + ": " + e.getMessage(), e);
    }
  }
}
