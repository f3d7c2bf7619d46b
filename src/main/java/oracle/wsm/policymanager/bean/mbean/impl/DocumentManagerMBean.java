/*
 * Exposes the document manager bean as an MBean. The constructor installs the EjbUtil action
 * executor, and getLocale uses the injected JMXSupport when present. getCreator resolves the
 * calling user, first through getAuthenticatedUser and then through the current JPS Subject,
 * tracing each step at FINEST.
 */
package oracle.wsm.policymanager.bean.mbean.impl;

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
import oracle.wsm.policymanager.bean.ejb.impl.EjbUtil;
import oracle.wsm.policymanager.bean.mbean.IDocumentManagerMBean;

public class DocumentManagerMBean extends DocumentManagerBean implements IDocumentManagerMBean
{  
     private static final String CLASSNAME = DocumentManagerMBean.class.getName();
     /**
      * Every message this logger writes is at FINEST and wrapped in an isLoggable check, so the
      * string concatenation runs only when that level is enabled.
      */
     private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
     private JMXSupport jmxSupport = null;

     public DocumentManagerMBean()
     {
          super.setActionExecutor(EjbUtil.getActionExecutorForCSFKey());
     }
     
     /**
      * An authenticated user name wins outright. For example, if getAuthenticatedUser returns
      * "admin", that value is returned and the Subject is never read.
      */
     protected String getCreator()
     {
          String userName = getAuthenticatedUser();

          if(null != userName)
          {
               return userName;
          }

          String userDetails = null;
          
          
          // The subject is logged before the null check, so a FINEST trace shows "Subject: null"
          // for calls that run with no subject.
          Subject subject = SubjectUtil.getCurrentSubject();
          if(LOGGER.isLoggable(Level.FINEST))
          {
               LOGGER.log(Level.FINEST, "Subject: "+subject);
          }
          if(subject == null)
          {
               return null;
          }
          Set<Principal> principals= subject.getPrincipals();
          if(LOGGER.isLoggable(Level.FINEST))
           {
                LOGGER.log(Level.FINEST,"principals: "+principals);
           
           }
          // An empty or null principal set skips the lookup and leaves userDetails null, so the
          // method returns null, the same as when no user principal is found.
          if(principals != null && !principals.isEmpty()){
              
               Principal userPrincipal = SubjectUtil.getUserPrincipal(subject);
               if(LOGGER.isLoggable(Level.FINEST))
               {
                    LOGGER.log(Level.FINEST, "principal: "+userPrincipal);
               }
               if(userPrincipal == null)
               {
                    return null;
               }
               if(LOGGER.isLoggable(Level.FINEST))
               {
                    LOGGER.log(Level.FINEST, "principal name: "+userPrincipal.getName());
               }
               userDetails = userPrincipal.getName();
          }
          
          return userDetails;
     }
   
	@Override
	protected Locale getLocale()
	{
		// Falls back to the superclass locale until the framework injects a JMXSupport.
		if (jmxSupport != null)
		{
			return jmxSupport.getLocale();
		}

		return super.getLocale();
	}

	@Inject()
	public void setJMXSupport(JMXSupport jmxSupport)
	{
		this.jmxSupport = jmxSupport;
	}
}
