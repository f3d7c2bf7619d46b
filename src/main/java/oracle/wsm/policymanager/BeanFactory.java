package oracle.wsm.policymanager;

import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;

import oracle.security.jps.JpsException;
import oracle.security.jps.internal.api.runtime.ActionExecutor;
import oracle.security.jps.service.credstore.PasswordCredential;
import oracle.wsm.policymanager.bean.DocumentManagerBean;
import oracle.wsm.policymanager.util.CredentialStoreUtil;
import oracle.wsm.repository.RepositoryAccessor;

/**
 * Gives the policy manager's beans, local over a repository or remote.
 */
public class BeanFactory
{
  /**
   * Returns the bean of the interface (IDocumentManager remotely: any I&lt;EJB name&gt;). Where
   * beanInfo's java.naming.provider.url is absent, it is the local bean over the configured
   * repository, running as the subject if one is given; a file: URL names the repository's
   * directory instead. Any other URL is that of the remote EJBs (e.g.
   * http://localhost:7001/wsm-pm/ejb), looked up through openejb-client as the user of the
   * CSF key that beanInfo's jndi.lookup.csf.key names, if any.
   * @throws PolicyManagerException (WSM-02107) if the remote bean cannot be looked up
   */
  public static <T> T getBean(Class<T> beanClass, Map<String, String> beanInfo, Subject subject)
    throws PolicyManagerException
  {
    String url = beanInfo == null ? null : beanInfo.get(Context.PROVIDER_URL);
    if (url == null || url.startsWith("file:")) {
      if (beanClass != IDocumentManager.class) {
        throw new IllegalArgumentException("No local bean of " + beanClass.getName());
      }
      final RepositoryAccessor repository =
        url == null ? RepositoryAccessor.getInstance() : new RepositoryAccessor(new File(URI.create(url)));
      DocumentManagerBean bean = new DocumentManagerBean()
      {
        @Override
        protected RepositoryAccessor getRepository()
        {
          return repository;
        }
      };
      bean.setActionExecutor(subject == null ? null : new ActionExecutor(subject));
      return beanClass.cast(bean);
    }
    Properties env = new Properties();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
    env.put(Context.PROVIDER_URL, url);
    String csfKey = beanInfo.get("jndi.lookup.csf.key");
    try {
      if (csfKey != null) {
        PasswordCredential credential = CredentialStoreUtil.getCredentialsFromCSF(csfKey);
        if (credential == null) {
          throw new PolicyManagerException("WSM-02107", new Object[] { url, "no credential of CSF key " + csfKey });
        }
        env.put(Context.SECURITY_PRINCIPAL, credential.getName());
        env.put(Context.SECURITY_CREDENTIALS, new String(credential.getPassword()));
      }
      return beanClass.cast(new InitialContext(env).lookup(beanClass.getSimpleName().substring(1)));
    } catch (NamingException | JpsException e) {
      throw new PolicyManagerException("WSM-02107", new Object[] { url, e.getMessage() }, e);
    }
  }
}
