/*
 * Exposes UsageTrackerBean to the JMX framework. The creator name comes from the user principal in
 * the current caller's security Subject. The locale comes from the injected JMX support services
 * when present, otherwise from the superclass.
 */
package oracle.wsm.policymanager.bean.mbean;

import java.security.Principal;
import java.util.Locale;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.as.jmx.framework.annotations.Inject;
import oracle.as.jmx.framework.services.JMXSupport;
import oracle.security.jps.util.SubjectUtil;
import oracle.wsm.policymanager.bean.UsageTrackerBean;

public class UsageTrackerMBean extends UsageTrackerBean {

    /**
     * Null before the framework calls setJMXSupport. getLocale relies on that null check to choose
     * its fallback.
     */
    private JMXSupport jmxSupport = null;

    public UsageTrackerMBean() {
    }

    protected String getCreator() {
      Subject subject = SubjectUtil.getCurrentSubject();
      if (subject == null)
          return null;
      
      Set<Principal> principals = subject.getPrincipals();
      // No Subject, no principals, or no user principal among them: each case returns null rather
      // than a name.
      if (principals != null && !principals.isEmpty()) {
        Principal principal = SubjectUtil.getUserPrincipal(subject);
        if (principal == null) {
          return null;
        }
        return principal.getName();
      }
      return null;
    }

    @Override
    protected Locale getLocale() {
      if (jmxSupport != null) {
        return jmxSupport.getLocale();
      }
      else {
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
