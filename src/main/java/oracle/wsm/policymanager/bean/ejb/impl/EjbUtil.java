/*
 * Shared static helpers for the policy-manager session beans. One helper is used by their
 * @AroundInvoke methods to run each business call inside a freshly initialised ADF context and
 * reset it afterwards. The other is called from their constructors to obtain a JPS action
 * executor. That executor lookup chains three steps: read the credential key from the
 * configuration, map it to a user name through the credential store, then ask SubjectSecurity for
 * that user's executor inside a privileged block. A missing key, a missing credential or a denied
 * lookup falls back to the internal system user. A failed executor lookup yields null, logged only
 * at FINEST.
 */
package oracle.wsm.policymanager.bean.ejb.impl;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.interceptor.InvocationContext;

import oracle.adf.share.ADFContext;
import oracle.security.jps.JpsException;
import oracle.security.jps.internal.api.runtime.ActionExecutor;
import oracle.security.jps.internal.api.runtime.SubjectSecurity;
import oracle.security.jps.service.credstore.PasswordCredential;
import oracle.wsm.common.util.AppServerUtil;
import oracle.wsm.common.util.CommonUtil;
import oracle.wsm.config.ConfigurationManager;
import oracle.wsm.policymanager.logging.PMMessageLogger;
import oracle.wsm.policymanager.util.CredentialStoreUtil;
import oracle.wsm.resmgmt.constants.ResourceConstants;
import oracle.wsm.resmgmt.schema.Property;

public class EjbUtil
{
  private static final String CLASSNAME       = EjbUtil.class.getName();
  /**
   * Logger named after this class, used only for the FINEST messages.
   */
  private static final Logger LOGGER     = 
                                              Logger.getLogger(CLASSNAME);
  
  public static Object removeCurrentADFContext(InvocationContext ctx)
    throws Exception
  {
    // Initialize a new clean ADF context in the context of the current thread.
    ADFContext currentADFContext = null;
    try {
      // The four null arguments start a context with nothing carried over from the caller's
      // thread. Its return value is kept for the reset in the finally block.
      currentADFContext = ADFContext.initADFContext(null, null, null, null);
  
      // Invoke actual bean method
      return ctx.proceed();
    }
    finally {
      // Reset the ADF context in the context of the current thread
      ADFContext.resetADFContext(currentADFContext);
    }
  }

  /**
   * Helper method to execute the privileged action to retrieve the action executor for the user
   * whose credentials are mapped to the CSF key.
   */
  public static ActionExecutor getActionExecutorForCSFKey() {
    
    // Null when the configuration has no usable value. getUserName then picks the system user.
    String csfKey  = getJndiLookupCSFKey();

    try {
      // Declared final so the anonymous action below can capture it.
      final String userName = getUserName(csfKey);

      // The executor lookup runs with this code's own permissions, not those of the callers on the
      // stack.
      return AccessController.doPrivileged(new PrivilegedExceptionAction<ActionExecutor>() {
        @Override
        public ActionExecutor run() throws Exception {
          // This is the user resolved above, which is either the credential's user or the internal
          // system user.
          return SubjectSecurity.getInstance().getActionExecutor(userName);
        }
      });
    } catch (PrivilegedActionException e) {
      // Both failure branches log message WSM-02080 only when FINEST is enabled, so by default the
      // failure is silent and the caller just sees null.
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.finest(CommonUtil.getLocalizedMessage("policymanager",
                                               null,
                                               "WSM-02080",
                                               true, new Object[] { e.getMessage() }));
      }
      // A null return reaches the bean's setActionExecutor unchanged.
      return null;
    } catch (AccessControlException e) {
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.finest(CommonUtil.getLocalizedMessage("policymanager",
                                                     null, "WSM-02080",
                                                     true, new Object[] { e.getMessage() }));
      }
      return null;
    }
  }
  
  
  /**
   * Helper method to retrieve the user from the JPS application folder which has the credentials 
   * that is mapped to the CSF key. Falls back to the internal system user.
   */
  private static String getUserName(final String jndiLookupCsfKeyValue) {
    
    String userName = null;

    // With no configured key, the credential store is never consulted.
    if (null == jndiLookupCsfKeyValue) {
      userName = AppServerUtil.getInternalSystemUser();
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.finest("jndi.lookup.csf.key in the policy accessor configuration file is not " +
                      "configured. Using default user: " + userName);
      }
      return userName;
    }
    try {
      // The store read is privileged. A JpsException thrown inside comes back wrapped in the
      // PrivilegedActionException caught below.
      PasswordCredential passwordCredential = (PasswordCredential)AccessController.doPrivileged(
                                      new PrivilegedExceptionAction<Object>() {
        public Object run() throws JpsException {
          return CredentialStoreUtil.getCredentialsFromCSF(jndiLookupCsfKeyValue);
        }
      });
      // A null credential means nothing is stored under the key. A warning is logged and userName
      // stays null.
      if (null != passwordCredential) {
        userName = passwordCredential.getName();
      } else {
        PMMessageLogger.warningInvalidCSF(jndiLookupCsfKeyValue);
      }
    } catch (PrivilegedActionException e) {
      // The warning here names the key. The branch for AccessControlException below logs the
      // denial message instead.
      PMMessageLogger.warningInvalidCSF(jndiLookupCsfKeyValue);
    } catch (AccessControlException e) {
      PMMessageLogger.warningAccessPermissionDenied(e.getMessage());
    }
    // This check also covers a credential whose getName returned null. For example, an unknown key
    // reaches here with userName null and ends with the system user.
    if (null == userName) {
      userName = AppServerUtil.getInternalSystemUser();
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.finest("Unable to retrieve user for jndi.lookup.csf.key :"+jndiLookupCsfKeyValue+
                      " configured in policy accessor configuration file." + 
                      " Using default user: " + userName);
      }
      return userName;
    }

    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.finest("jndi.lookup.csf.key :"+jndiLookupCsfKeyValue+
                    " in the policy accessor configuration file is " + 
                    "configured to user: " + userName);
    }
     
    // Only reached when the credential supplied a non-null name.
    return userName;
    
  }
  
  
  /**
   * Retrieve,from the configuration file, the JPS application folder csf key mapped to 
   * user which should be used for authentication.
   */
  private static String getJndiLookupCSFKey() {
    // Null is the result when the property, its value list or the list's first slot is absent.
    String jndiLookupCSFKeyValue = null;
    
    // Get the configured CSF key property
    Property jndiLookupCSFKeyProp = 
             ConfigurationManager.getInstance().getProperty(null, 
                           ResourceConstants.Property.CONFIGMANAGER_PM_CSF_KEY[0],
                           ResourceConstants.Property.CONFIGMANAGER_PM_CSF_KEY[1]);
    
    if (jndiLookupCSFKeyProp != null) {
      List<String> jndiLookupCSFKeyValueList = jndiLookupCSFKeyProp.getValue();
      // An empty list counts as unconfigured. Only the first value is used, so values ["keyA",
      // "keyB"] yield "keyA".
      if (jndiLookupCSFKeyValueList != null && !jndiLookupCSFKeyValueList.isEmpty()) {
        jndiLookupCSFKeyValue = jndiLookupCSFKeyValueList.get(0);
      }
    }
    
    return jndiLookupCSFKeyValue;
  }
  
}
