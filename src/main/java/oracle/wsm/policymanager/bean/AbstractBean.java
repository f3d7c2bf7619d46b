package oracle.wsm.policymanager.bean;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.security.jps.internal.api.runtime.ActionExecutor;
import oracle.security.jps.util.SubjectUtil;
import oracle.wsm.policymanager.IRepositoryInfo;
import oracle.wsm.policymanager.PolicyManagerUtil;
import oracle.wsm.repository.RepositoryAccessor;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The base of the policy manager's beans: the repository they work on, the action executor that
 * they access it through, and who calls them. Each façade (EJB, MBean, REST) says who the caller
 * is by overriding {@link #getCreator()}.
 */
public abstract class AbstractBean implements IRepositoryInfo
{
  /** The namespace of policies and policy references. */
  public static final String WSP_NS = "http://www.w3.org/ns/ws-policy";

  /** The namespace of policy sets. */
  public static final String SCA_NS = "http://docs.oasis-open.org/ns/opencsa/sca/200903";

  /** The namespace of the policy manager's attributes: category, attachTo, status, Property. */
  public static final String ORAWSP_NS = "http://schemas.oracle.com/ws/2006/01/policy";

  protected final String className;
  protected final Logger logger;

  private ActionExecutor actionExecutor = null;

  protected AbstractBean()
  {
    this(AbstractBean.class.getName(), Logger.getLogger(AbstractBean.class.getName()));
  }

  protected AbstractBean(String className, Logger logger)
  {
    this.className = className;
    this.logger = logger;
  }

  /**
   * Sets the executor that repository access runs through; null runs it as the caller.
   */
  public void setActionExecutor(ActionExecutor actionExecutor)
  {
    this.actionExecutor = actionExecutor;
  }

  /**
   * Runs the action through the action executor, if one is set. An exception of the action is
   * thrown on as it is.
   */
  protected <T> T execute(PrivilegedExceptionAction<T> action)
  {
    try {
      return actionExecutor == null ? action.run() : actionExecutor.execute(action);
    } catch (PrivilegedActionException e) {
      throw AbstractBean.<RuntimeException>rethrow(e.getException());
    } catch (Exception e) {
      throw AbstractBean.<RuntimeException>rethrow(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <E extends Exception> E rethrow(Exception e) throws E
  {
    throw (E)e;
  }

  /**
   * Parses the XML text of a document.
   * @return its root element
   * @throws JAXBException if the text is not well-formed XML
   */
  public static Element parseDocument(String text) throws JAXBException
  {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
    } catch (Exception e) {
      throw new JAXBException("Not a well-formed document: " + e.getMessage(), e);
    }
  }

  /**
   * Returns the repository.
   */
  protected RepositoryAccessor getRepository()
  {
    return RepositoryAccessor.getInstance();
  }

  /**
   * Returns the name of the caller, kept with each version written; by default the
   * authenticated user.
   */
  protected String getCreator()
  {
    return getAuthenticatedUser();
  }

  /**
   * Returns the name of the user that the current code runs as, or null.
   */
  protected String getAuthenticatedUser()
  {
    Subject subject = SubjectUtil.getCurrentSubject();
    Principal user = subject == null ? null : SubjectUtil.getUserPrincipal(subject);
    return user == null ? null : user.getName();
  }

  /**
   * Returns the caller's locale.
   */
  protected Locale getLocale()
  {
    return Locale.getDefault();
  }

  /**
   * Makes the permission check of a method of this bean (made on threads that asked for checks).
   * @throws java.security.AccessControlException when refused
   */
  protected void checkPermission(String methodName)
  {
    PolicyManagerUtil.checkPermission(className, methodName);
  }

  @Override
  public Date getWriteTimestamp() throws RemoteException
  {
    checkPermission("getWriteTimestamp");
    return getRepository().getWriteTimestamp();
  }

  @Override
  public boolean isTransactionalitySupported() throws IOException
  {
    checkPermission("isTransactionalitySupported");
    return false;
  }

  @Override
  public boolean isVersioningSupported() throws IOException
  {
    checkPermission("isVersioningSupported");
    return true;
  }
}
