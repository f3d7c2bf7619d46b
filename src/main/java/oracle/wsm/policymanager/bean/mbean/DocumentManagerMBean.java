/*
 * Exposes DocumentManagerBean to the JMX framework. The creator is named from the current caller's
 * security Subject. The locale comes from the injected JMX support services, falling back to the
 * superclass. Each step of the creator lookup is traced at FINEST level.
 */
package oracle.wsm.policymanager.bean.mbean;

import java.security.Principal;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.as.jmx.framework.annotations.Inject;
import oracle.as.jmx.framework.services.JMXSupport;
import oracle.security.jps.util.SubjectUtil;
import oracle.wsm.policymanager.bean.DocumentManagerBean;

public class DocumentManagerMBean extends DocumentManagerBean {
  private static final String CLASSNAME = DocumentManagerMBean.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
  /**
   * Null until the framework calls setJMXSupport, so getLocale falls back to the superclass locale
   * before injection.
   */
  private JMXSupport jmxSupport = null;

  public DocumentManagerMBean() {
  }

  protected String getCreator() {
    Subject subject = SubjectUtil.getCurrentSubject();
    // Only the principals are logged; the full Subject may carry private credentials.
    if (LOGGER.isLoggable(Level.FINEST))
      LOGGER.log(Level.FINEST, "Subject: " + (subject == null ? null : subject.getPrincipals()));

    if (subject == null)
      return null;

    Set<Principal> principals = subject.getPrincipals();
    // Each FINEST message is guarded by isLoggable, so the string concatenation runs only when
    // that level is enabled.
    if (LOGGER.isLoggable(Level.FINEST))
      LOGGER.log(Level.FINEST, "principals: " + principals);

    // A null or empty principal set yields null. Otherwise SubjectUtil picks the user principal,
    // and null is returned if it finds none.
    if (principals != null && !principals.isEmpty()) {
      Principal principal = SubjectUtil.getUserPrincipal(subject);
      if (LOGGER.isLoggable(Level.FINEST))
        LOGGER.log(Level.FINEST, "principal: " + principal);
      if (principal == null) {
        return null;
      }
      if (LOGGER.isLoggable(Level.FINEST))
        LOGGER.log(Level.FINEST, "principal name: " + principal.getName());
      return principal.getName();
    }
    return null;
  }

  @Override
  protected Locale getLocale() {
    if (jmxSupport != null) {
      return jmxSupport.getLocale();
    } else {
      return super.getLocale();
    }
  }

  /**
   * Injects standard services that JMX framework will provide.
   * @param jmxSupport JMX framework services, used for the caller's locale.
   */
  @Inject
  public void setJMXSupport(JMXSupport jmxSupport) {
    this.jmxSupport = jmxSupport;
  }
}
