/*
 * Runs three independent diagnostic checks and records their findings for later retrieval. The
 * credential-store check walks the keystore settings, CSF keys, keys and certificates. The
 * enforcement check calls a diagnostic web service with a client security policy and then
 * validates the client and service policy sets. The policy-manager check fetches a known policy
 * document. Each check fills a console list (strings or Throwables) and a diagnosis list. It
 * stores both under its component key, "credstore", "agent" or "wsm-pm", in two instance maps,
 * replacing any earlier result. The retrieve methods read those maps back, so a check must run
 * before its key returns anything.
 */
package oracle.wsm.diagnostic.bean.mbean.impl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivateKey;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.internal.api.runtime.ServerContextFactory;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.util.SubjectUtil;
import oracle.webservices.ServiceClientFactory;
import oracle.webservices.soap.OracleSAAJFactory;
import oracle.wsm.common.util.AppServerUtil;
import oracle.wsm.common.util.CommonUtil;
import oracle.wsm.config.ConfigurationManager;
import oracle.wsm.constraint.RuntimeContext;
import oracle.wsm.diagnostic.bean.mbean.IDiagnosticMBean;
import oracle.wsm.policy.metadata.ISubjectMetadata;
import oracle.wsm.policy.metadata.SimpleSubjectMetadata;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.impl.PolicyReference;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policy.validation.IValidationError;
import oracle.wsm.policyaccess.PolicyAccessPoint;
import oracle.wsm.policymanager.AppServerConfigFactory;
import oracle.wsm.policymanager.BeanFactory;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.resmgmt.constants.ResourceConstants;
import oracle.wsm.resmgmt.schema.Property;
import oracle.wsm.resources.ResourceManager;
import oracle.wsm.search.SearchCriterion;
import oracle.wsm.search.SearchExpression;
import oracle.wsm.search.SearchFactory;
import oracle.wsm.security.jps.JpsManager;
import oracle.wsm.security.jps.WsmKeyStore;
import oracle.wsm.security.policy.scenario.util.ScenarioUtils;
import oracle.wsm.xml.XMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Diagnostics MBean implementation class.
 */
public class DiagnosticMBean implements IDiagnosticMBean {

    /**
     * The class name serves both as the logger name and as the source-class argument of every
     * entering/exiting call.
     */
    private static final String DIAGNOSTIC_MBEAN_CLASSNAME = DiagnosticMBean.class.getName();
    private static final Logger LOGGER = Logger.getLogger(DIAGNOSTIC_MBEAN_CLASSNAME);
    /**
     * The service-side policy that the diagnostic service is expected to have attached. It is
     * validated in checkEnforcement and fetched as a document in checkPolicyManagerStatus.
     */
    private static final String SERVICE_POLICY_URI =
        "oracle/wss_saml_or_username_token_service_policy";
    /**
     * The request-context key under which invokeService stores the parsed client policy element
     * built by toClientDD.
     */
    private static final String CLIENT_CONFIG =
        "oracle.webservices.client.config";
    /**
     * The message bundle is resolved once, at class initialisation, for the JVM default locale.
     * Every user-visible text goes through formatMessage against this bundle.
     */
    private static final ResourceBundle BUNDLE =
        ResourceManager.getBundle("cli", Locale.getDefault());

    /**
     * Console output per component key. Each list holds either formatted Strings or raw
     * Throwables, in the order the check produced them. retrieveMessages turns the Throwables into
     * text. Each check replaces its key's list with put, so only the latest run is kept.
     */
    private Map<String, List<Object>> messages = new HashMap<String, List<Object>>();
    /**
     * Diagnosis (suggested remedy) strings per component key, filled alongside messages.
     * retrieveDiagnosisMessages returns this map itself.
     */
    private Map<String, List<String>> diagnosis = new HashMap<String, List<String>>();

    /**
     * Assigned during the credential-store check and used there only to read the keystore
     * configuration map.
     */
    private JpsManager jpsManager = null;

    /**
     * Treats pattern as a bundle key and falls back to the key text itself when the bundle lacks
     * it. MessageFormat is applied only when arguments are given. Argument-less messages are
     * therefore returned verbatim, with braces and apostrophes untouched. Example: a missing key
     * "x {0}" with argument "a" yields "x a", but with no argument it stays "x {0}".
     */
    private static String formatMessage(final String pattern, Object... arguments) {
        String message;
        String msgfmtPattern;
        
        try {
            msgfmtPattern = BUNDLE.getString(pattern);
        } catch (final MissingResourceException mre) {
            msgfmtPattern = pattern;
        }
        
        if (0 != arguments.length) {
            message = MessageFormat.format(msgfmtPattern, arguments);
        } else {
            message = msgfmtPattern;
        }
        
        return message;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkCredentialStoreAndKeystoreConfiguration() {

        // Entering is paired with exiting in the finally block, so every one of the many early
        // returns below still logs the exit.
        LOGGER.entering(DIAGNOSTIC_MBEAN_CLASSNAME,
                        "checkCredentialStoreAndKeystoreConfiguration");
       
        try {
            // Fresh lists are built on each run. Every exit path below stores them under
            // "credstore", so the key always reflects the latest attempt.
            List<Object> consoleMsg = new ArrayList<Object>(1);
            List<String> diagnosisMsg = new ArrayList<String>(1);
        
            CredentialStore credStore = null;
            Map<String, String> jpsKeyStoreConfig = null;
            String keyStorePasswordCSFKey = null;
            boolean isKSSKeyStoreConfigured = false;

            // A missing credential-store MBean is only reported here. The check goes on and tries
            // to obtain the store anyway.
            if (!checkCredStoreMBean()) {
                consoleMsg.add(formatMessage("CREDSTORE_MISSING"));
                diagnosisMsg.add(formatMessage("CREDSTORE_MISSING_DIAGNOSIS"));
            }
            
            // Check whether jps Configuration is proper or not.
            try {
                // Any Throwable from obtaining the store or the keystore config ends the check.
                // The Throwable itself is kept in the console list so retrieveMessages can later
                // print its message or stack trace.
                credStore = getCredentialStore();
                jpsManager = new JpsManager();
                if (jpsManager != null) {
                    jpsKeyStoreConfig = jpsManager.getKeyStoreConfig();
                }
            } catch (Throwable se) {
                // JPS configuration is not proper, return
                consoleMsg.add(se);
                diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
                messages.put("credstore", consoleMsg);
                diagnosis.put("credstore", diagnosisMsg);
                return false;
            }
            
            // get CSF map property for keystore
            String csfMapName = ScenarioUtils.getConfigPropertyValue(
                "keystore.csf.map", null, null, jpsKeyStoreConfig);
            
            // With no "keystore.csf.map" property, every credential lookup below uses this default
            // map name.
            if (csfMapName == null) {
                csfMapName = "oracle.wsm.security";
            }
            
            // check for Keystore type
            String keystoreType =
                ScenarioUtils.getConfigPropertyValue("keystore.type", null, null,
                                                         jpsKeyStoreConfig);

            // Only an exact match with the KSS enum name sets the flag. A null or other type
            // leaves it false, so the password-key block below runs.
            if (keystoreType != null &&
                WsmKeyStore.KEYSTORE_TYPES_ENUM.KSS.toString().equals(keystoreType)) {
                isKSSKeyStoreConfigured = true;
            }

            // For non-KSS keystores, the keystore password CSF key must be configured and must
            // resolve to a credential in the map. Each missing piece ends the check with false,
            // after storing a console trail and a remedy.
            if (!isKSSKeyStoreConfigured) {
                // get CSF key for keystore password
                // If not available report an error, else check in the credential store for the
                // credential
                try {
                    keyStorePasswordCSFKey =
                        ScenarioUtils.getConfigPropertyValue("keystore.pass.csf.key", null,
                                                             null, jpsKeyStoreConfig);
                    if (null == keyStorePasswordCSFKey) {
                        consoleMsg.add(formatMessage("CSF_KEY_NOT_FOUND", "keystore.pass.csf.key"));
                        consoleMsg.add(formatMessage("KEYSTORE_PASS_CSF_KEY_PROPERTY_DESC"));
                        diagnosisMsg.add(formatMessage("CSF_KEY_NOT_FOUND-DIAGNOSIS", "keystore.pass.csf.key"));
                        messages.put("credstore", consoleMsg);
                        diagnosis.put("credstore", diagnosisMsg);
                        return false;
                    }
                    consoleMsg.add(formatMessage("CSF_KEY_PROPERTY_FOUND", "keystore.pass.csf.key", keyStorePasswordCSFKey));
                    consoleMsg.add(formatMessage("KEYSTORE_PASS_CSF_KEY_PROPERTY_DESC"));
                    ScenarioUtils.Credentials cred =
                        ScenarioUtils.getKeyStoreCredsFromCSF(csfMapName, keyStorePasswordCSFKey,
                                                              credStore);
                    if (cred == null) {
                        consoleMsg.add(formatMessage("CRED_NOT_FOUND",keyStorePasswordCSFKey));
                        // The remedy text shows createCred commands. For the keystore password,
                        // the CSF key name is also passed as the user, and the password is a
                        // placeholder.
                        diagnosisMsg.add(stepsToAddCSFKeyToCredStore(csfMapName,
                                                                     keyStorePasswordCSFKey,
                                                                     keyStorePasswordCSFKey,
                                                                     "<keystore-password>",
                                                                     "Keystore Password CSF Key"));
                        messages.put("credstore", consoleMsg);
                        diagnosis.put("credstore", diagnosisMsg);
                        return false;
                    }
                    consoleMsg.add(formatMessage("CRED_FOUND",keyStorePasswordCSFKey));
                } catch (Throwable se) {
                    // If the property lookup itself threw, keyStorePasswordCSFKey is still null
                    // here and is formatted as such into the message.
                    consoleMsg.add(formatMessage("CRED_INVALID",keyStorePasswordCSFKey));
                    consoleMsg.add(se);
                    diagnosisMsg.add(formatMessage("CRED_INVALID-DIAGNOSIS",keyStorePasswordCSFKey));
                    messages.put("credstore", consoleMsg);
                    diagnosis.put("credstore", diagnosisMsg);
                    return false;
                }
            }
            
            // Get alias and password of sign key from JPS config
            String signCSFKey = null;
            String signCSFKeyAlias = null;
            try {
                // get CSF key for keystore sign key
                signCSFKey =
                    ScenarioUtils.getConfigPropertyValue("keystore.sig.csf.key", null, null,
                                                         jpsKeyStoreConfig);
                // The sign key is checked for every keystore type, KSS included. A missing
                // "keystore.sig.csf.key" property ends the check.
                if (null == signCSFKey) {
                    consoleMsg.add(formatMessage("CSF_KEY_NOT_FOUND", "keystore.sig.csf.key"));
                    consoleMsg.add(formatMessage("KEYSTORE_SIGN_CSF_KEY_PROPERTY_DESC"));
                    diagnosisMsg.add(formatMessage("CSF_KEY_NOT_FOUND-DIAGNOSIS", "keystore.sig.csf.key"));
                    messages.put("credstore", consoleMsg);
                    diagnosis.put("credstore", diagnosisMsg);
                    return false;
                }

                consoleMsg.add(formatMessage("CSF_KEY_PROPERTY_FOUND", "keystore.sig.csf.key", signCSFKey));
                consoleMsg.add(formatMessage("KEYSTORE_SIGN_CSF_KEY_PROPERTY_DESC"));
                
                // For password-protected keystore types, the CSF key names a credential whose
                // username is the key alias. Otherwise the CSF key value itself is taken as the
                // alias.
                if (WsmKeyStore.isPasswordProtected(keystoreType)) {
                    // check for csf key and password is set in cred store, if not report an error
                    ScenarioUtils.Credentials cred =
                        ScenarioUtils.getKeyStoreCredsFromCSF(csfMapName, signCSFKey, credStore);
                    if (cred == null) {
                        consoleMsg.add(formatMessage("CRED_NOT_FOUND", signCSFKey));
                        diagnosisMsg.add(stepsToAddCSFKeyToCredStore(csfMapName, signCSFKey, 
                                                                     "<sign-key-alias>",
                                "<sign-key-password>", "Sign CSF Key"));
                        messages.put("credstore", consoleMsg);
                        diagnosis.put("credstore", diagnosisMsg);
                        return false;
                    }
                    signCSFKeyAlias = cred.getUsername();
                    consoleMsg.add(formatMessage("CRED_FOUND", signCSFKey));
                } else {
                    signCSFKeyAlias = signCSFKey;
                }

                // check for sign alias present in key store, if not report an error
                boolean isValid =
                    checkKeyStoreConfiguration(signCSFKeyAlias, signCSFKey, true, consoleMsg,
                                               diagnosisMsg);
                // checkKeyStoreConfiguration has already added its own console and diagnosis
                // entries; only the lists need storing here.
                if (!isValid) {
                    messages.put("credstore", consoleMsg);
                    diagnosis.put("credstore", diagnosisMsg);
                    return false;
                }
            } catch (Throwable se) {
                // No alias found for sign key
                consoleMsg.add(formatMessage("CRED_INVALID",signCSFKey));
                consoleMsg.add(se);
                diagnosisMsg.add(formatMessage("CRED_INVALID-DIAGNOSIS",signCSFKey));
                messages.put("credstore", consoleMsg);
                diagnosis.put("credstore", diagnosisMsg);
                return false;
            }

            // get alias and password of enc key from JPS config
            String encCSFKey = null;
            String encCSFKeyAlias = null;
            try {
                encCSFKey =
                    ScenarioUtils.getConfigPropertyValue("keystore.enc.csf.key", null, null,
                                                         jpsKeyStoreConfig);
                // The encryption key follows the same steps as the sign key: property, optional
                // credential lookup for the alias, then key and certificate validation with
                // isSignCert false.
                if (null == encCSFKey) {
                    consoleMsg.add(formatMessage("CSF_KEY_NOT_FOUND", "keystore.enc.csf.key"));
                    consoleMsg.add(formatMessage("KEYSTORE_CRYPT_CSF_KEY_PROPERTY_DESC"));
                    diagnosisMsg.add(formatMessage("CSF_KEY_NOT_FOUND-DIAGNOSIS", "keystore.enc.csf.key"));
                    messages.put("credstore", consoleMsg);
                    diagnosis.put("credstore", diagnosisMsg);
                    return false;
                }
                
                consoleMsg.add(formatMessage("CSF_KEY_PROPERTY_FOUND", "keystore.enc.csf.key", encCSFKey));
                consoleMsg.add(formatMessage("KEYSTORE_CRYPT_CSF_KEY_PROPERTY_DESC"));
                
                if (WsmKeyStore.isPasswordProtected(keystoreType)) {
                    // check for csf key and password is set in cred store, if not report an error
                    ScenarioUtils.Credentials cred =
                        ScenarioUtils.getKeyStoreCredsFromCSF(csfMapName, encCSFKey, credStore);
                    if (cred == null) {
                        consoleMsg.add(formatMessage("CRED_NOT_FOUND",encCSFKey));
                        diagnosisMsg.add(stepsToAddCSFKeyToCredStore(csfMapName, encCSFKey, 
                                                                     "<enc-key-alias>",
                                "<enc-key-password>", "Enc Key"));
                        messages.put("credstore", consoleMsg);
                        diagnosis.put("credstore", diagnosisMsg);
                        return false;
                    }
                    
                    encCSFKeyAlias = cred.getUsername();
                    consoleMsg.add(formatMessage("CRED_FOUND",encCSFKey));
                } else {
                    encCSFKeyAlias = encCSFKey;
                }

                // check for enc key present in key store, if not report an error
                boolean isValid =
                    checkKeyStoreConfiguration(encCSFKeyAlias, encCSFKey, false, consoleMsg,
                                               diagnosisMsg);
                if (!isValid) {
                    messages.put("credstore", consoleMsg);
                    diagnosis.put("credstore", diagnosisMsg);
                    return false;
                }
            } catch (oracle.wsm.security.SecurityException se) {
                // No alias found or csfkey found for encCSFKey
                consoleMsg.add(formatMessage("CRED_INVALID",encCSFKey));
                consoleMsg.add(se);
                diagnosisMsg.add(formatMessage("CRED_INVALID-DIAGNOSIS",encCSFKey));
                messages.put("credstore", consoleMsg);
                diagnosis.put("credstore", diagnosisMsg);
                return false;
            } catch (Throwable se) {
                consoleMsg.add(se);
                diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
                messages.put("credstore", consoleMsg);
                diagnosis.put("credstore", diagnosisMsg);
                return false;
            }
            // Reaching here means every step passed. The full trail of "found" messages is stored
            // and true is returned.
            messages.put("credstore", consoleMsg);
            diagnosis.put("credstore", diagnosisMsg);
            return true;
        }finally{
            LOGGER.exiting(DIAGNOSTIC_MBEAN_CLASSNAME,
                           "checkCredentialStoreAndKeystoreConfiguration");
        }
    }

    /**
     * Asks the platform MBean server whether the credential-store MBean name is registered. A
     * failure to build the ObjectName is reported as not registered.
     */
    private boolean checkCredStoreMBean() {
      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      ObjectName name;
      try {
        name = new ObjectName(
          "com.oracle.jps:type=JpsCredentialStore");
      } catch (MalformedObjectNameException e) {
        return false;
      } catch (NullPointerException e) {
        return false;
      }
      return mbs.isRegistered(name);
    }

    /**
     * Builds the remedy text from two console commands: connect() and a createCred call. All
     * arguments are embedded unescaped between double quotes. Example: map "m", key "k", user "u",
     * password "p", desc "d" gives createCred(map="m", key="k", user="u", password="p", desc="d").
     */
    private String stepsToAddCSFKeyToCredStore(String mapName, String csfKeyName, String user,
                                               String pwd, String description) {
        String command1 = "connect()";
        String command2 =
            "createCred(map=\"" + mapName + "\", key=\"" + csfKeyName + "\", user=\"" + user +
            "\", password=\"" + pwd + "\", desc=\"" + description + "\")";
        return formatMessage("CRED_NOT_FOUND-DIAGNOSIS", csfKeyName, command1, command2);
    }


    /**
     * Loads the keystore through ScenarioUtils, then validates the key and, only if the key
     * passes, the certificate. aliasName and csfKey feed only the messages. Which entry is read is
     * decided by isSignCert through the keystore's sign or crypt getters.
     */
    private boolean checkKeyStoreConfiguration(String aliasName, String csfKey, boolean isSignCert,
                                               List<Object> consoleMsg, List<String> diagnosisMsg) {
        WsmKeyStore keyStore = null;
        try {
            keyStore = ScenarioUtils.getWsmKeyStore(null);
        } catch (Throwable se) {
            consoleMsg.add(formatMessage("KEYSTORE_NOT_FOUND"));
            consoleMsg.add(se);
            diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
            return false;
        }

        // validate key
        boolean isValidKey =
            validateKey(keyStore, aliasName, isSignCert, csfKey, consoleMsg, diagnosisMsg);

        if (!isValidKey) {
            return false;
        }

        // validate cert
        return validateCert(keyStore, aliasName, isSignCert, csfKey, consoleMsg, diagnosisMsg);
    }


    /**
     * Reads the sign or crypt certificate and logs its subject DN and expiry date. Only then does
     * it call checkValidity against the current time, so those details are reported even for an
     * expired certificate. Expired and not-yet-valid certificates produce the same CERT_INVALID
     * messages.
     */
    private boolean validateCert(WsmKeyStore keyStore, String aliasName, boolean isSignCert,
                                 String csfKey, List<Object> consoleMsg, List<String> diagnosisMsg) {
        X509Certificate cert = null;
        String certType = null;
        try {
            if (isSignCert) {
                certType = "Sign Certificate";
                cert = keyStore.getSignCert();
            } else {
                certType = "Encrypt Certificate";
                cert = keyStore.getCryptCert();
            }
            if (cert == null) {
                consoleMsg.add(formatMessage("CERT_NOT_FOUND", certType));
                diagnosisMsg.add(formatMessage("CERT_NOT_FOUND-DIAGNOSIS", aliasName, csfKey));
                return false;
            }
            consoleMsg.add(formatMessage("CERT_FOUND", certType));
            // Long date and long time style in the default locale, used only for the expiry line.
            DateFormat formatter =
                DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
            // Despite its name, this holds the subject distinguished name of the certificate, not
            // the keystore alias.
            String alias = cert.getSubjectDN().getName();
            consoleMsg.add(formatMessage("CERT_ALIAS", alias));
            Date expiryDate = cert.getNotAfter();
            consoleMsg.add(formatMessage("CERT_EXPIRY", formatter.format(expiryDate)));
            cert.checkValidity();
            return true;
        } catch (oracle.wsm.security.SecurityException e) {
            diagnosisMsg.add(formatMessage("CERT_NOT_FOUND-DIAGNOSIS", aliasName, csfKey));
            consoleMsg.add(formatMessage("CERT_NOT_FOUND", certType));
            consoleMsg.add(e);
            return false;
        } catch (CertificateExpiredException e) {
            diagnosisMsg.add(formatMessage("CERT_INVALID-DIAGNOSIS", aliasName));
            consoleMsg.add(formatMessage("CERT_INVALID", certType));
            consoleMsg.add(e);
            return false;
        } catch (CertificateNotYetValidException e) {
            diagnosisMsg.add(formatMessage("CERT_INVALID-DIAGNOSIS", aliasName));
            consoleMsg.add(formatMessage("CERT_INVALID", certType));
            consoleMsg.add(e);
            return false;
        } catch (Throwable se) {
            consoleMsg.add(se);
            diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
            return false;
        }

    }

    /**
     * Fetches the sign or crypt private key and reports its presence together with the alias the
     * caller derived. A missing key reuses the certificate-not-found remedy text. Any other
     * Throwable is recorded and falls through to the final false.
     */
    private boolean validateKey(WsmKeyStore keyStore, String aliasName, boolean isSignKey,
                                String csfKey, List<Object> consoleMsg, List<String> diagnosisMsg) {
        PrivateKey key = null;
        String keyName = null;
        try {
            if (isSignKey) {
                keyName = "Sign Key";
                key = keyStore.getSignKey();
            } else {
                keyName = "Encrypt Key";
                key = keyStore.getCryptKey();
            }
            if (key == null) {
                consoleMsg.add(formatMessage("KEY_NOT_FOUND",keyName));
                diagnosisMsg.add(formatMessage("CERT_NOT_FOUND-DIAGNOSIS", aliasName, csfKey));
                return false;
            }
            consoleMsg.add(formatMessage("KEY_FOUND",keyName));
            consoleMsg.add(formatMessage("KEY_ALIAS",aliasName));
            return true;
        } catch (oracle.wsm.security.SecurityException e) {
            diagnosisMsg.add(formatMessage("CERT_NOT_FOUND-DIAGNOSIS", aliasName, csfKey));
            consoleMsg.add(formatMessage("KEY_NOT_FOUND",keyName));
            consoleMsg.add(e);
            return false;
        } catch (Throwable se) {
            consoleMsg.add(se);
            diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkPolicyEnforcementStatus(String address) {
        // Two modes decide which WSDL URL is tested. With a null address, diagnostic service URLs
        // are discovered from server MBeans, only when AppServerUtil.isWLS() is true, and each is
        // tried until one passes. With an address, it must use http and the service path is
        // appended to it. Results go under "agent".
        LOGGER.entering(DIAGNOSTIC_MBEAN_CLASSNAME, "checkPolicyEnforcementStatus", address);
        
        try {
            List<Object> consoleMsg = new ArrayList<Object>(1);
            List<String> diagnosisMsg = new ArrayList<String>(1);
            
            String wsdlURLString = null;
            boolean status = false;
        
            // Discovery errors are recorded but do not stop the method. A null or empty result
            // then falls into the HOST_URL_REQUIRED branch.
            if (null == address) {
                Set<URL> wsdlURLS = null;
                try {
                    if (AppServerUtil.isWLS()) {
                        wsdlURLS = retrieveDiagnosticServiceWSDLURL();
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.log(Level.FINE, "Enforcement check would be performed on URLS = " + wsdlURLS);
                        }
                    }
                } catch (Throwable se) {
                    consoleMsg.add(se);
                    diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
                }
                
                if (null != wsdlURLS && !wsdlURLS.isEmpty()) {
                    Map<URL, List<Object>> wsdlConsoleMsg = new HashMap<URL, List<Object>>();
                    Map<URL, List<String>> wsdlDiagMsg = new HashMap<URL, List<String>>();
                    
                    for (URL wsdlURL : wsdlURLS) {
                        List<Object> wsdlConsole = new ArrayList<Object>();
                        List<String> wsdlDiagnosis = new ArrayList<String>();
                        
                        // The first URL whose check passes ends the loop. Only success lines are
                        // added then, and the buffered failure details of URLs tried earlier are
                        // dropped.
                        if(checkEnforcement(wsdlURL, wsdlConsole, wsdlDiagnosis)) {
                            consoleMsg.add(formatMessage("POLICY_ENFORCEMENT_SUCCESS"));
                            consoleMsg.add(formatMessage("HOST_URL", wsdlURL));
                            status = true;
                            break;
                        }
                        
                        wsdlConsoleMsg.put(wsdlURL, wsdlConsole);
                        wsdlDiagMsg.put(wsdlURL, wsdlDiagnosis);
                    }
                    
                    // When no URL passed, each URL's buffered console entries are merged in. Its
                    // diagnosis entries are prefixed by a HOST_URL line naming the URL. Both loops
                    // walk the same set, so the maps have an entry for each URL.
                    if (!status) {
                        for (URL wsdlURL : wsdlURLS) {
                            String url = formatMessage("HOST_URL", wsdlURL);
                            consoleMsg.addAll(wsdlConsoleMsg.get(wsdlURL));
                            diagnosisMsg.add(url);
                            diagnosisMsg.addAll(wsdlDiagMsg.get(wsdlURL));
                        }
                    }
                } else {
                    // Here address is null, so the message is formatted with a null argument.
                    consoleMsg.add(formatMessage("HOST_URL_REQUIRED", address));
                    diagnosisMsg.add(formatMessage("HOST_URL_REQUIRED_DIAGNOSIS"));
                }
            } else {
                try {
                    URL url = new URL(address);
                    // Only plain http is accepted; https and any other scheme return false at
                    // once, after storing the "agent" entries.
                    if (!"http".equalsIgnoreCase(url.getProtocol())) {
                        consoleMsg.add(formatMessage("UNSUPPORTED_PROTOCOL", address));
                        diagnosisMsg.add(formatMessage("HOST_URL_REQUIRED_DIAGNOSIS"));
                        messages.put("agent", consoleMsg);
                        diagnosis.put("agent", diagnosisMsg);
                        return false;
                    }
                    wsdlURLString = address + "/Diagnostic/DiagnosticService?wsdl";
                } catch (MalformedURLException mue) {
                    consoleMsg.add(formatMessage("HOST_URL_REQUIRED"));
                    consoleMsg.add(mue);
                    diagnosisMsg.add(formatMessage("HOST_URL_REQUIRED_DIAGNOSIS"));
                } catch (Throwable se) {
                    consoleMsg.add(se);
                    diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
                }

                URL wsdlURL = null;
                try {
                        wsdlURL = new URL(wsdlURLString);
                } catch (MalformedURLException mue) {
                    consoleMsg.add(formatMessage("HOST_URL_REQUIRED"));
                    consoleMsg.add(mue);
                    diagnosisMsg.add(formatMessage("HOST_URL_REQUIRED_DIAGNOSIS"));
                } catch (Throwable se) {
                    consoleMsg.add(se);
                    diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
                }
                // The outcome of the service call plus both policy-set validations becomes the
                // method result.
                status = checkEnforcement(wsdlURL, consoleMsg, diagnosisMsg);
                
                if (status) {
                    consoleMsg.add(formatMessage("POLICY_ENFORCEMENT_SUCCESS"));
                    consoleMsg.add(formatMessage("HOST_URL", wsdlURL));
                }
            }
            
            messages.put("agent", consoleMsg);
            diagnosis.put("agent", diagnosisMsg);
            return status;
        } finally {
            LOGGER.exiting(DIAGNOSTIC_MBEAN_CLASSNAME, "checkPolicyEnforcementStatus");
        }
    }

    /**
     * Builds subject metadata that references the single given policy for the given resource
     * pattern. It retrieves the matching policy set through a repository accessor scoped to the
     * application-level pattern, then validates it in a fresh RuntimeContext. It returns false
     * when no set comes back, with cause left unchanged, or when there are validation errors.
     */
    private boolean checkRuntimePolicySetState(ResourcePattern resourcePattern, String policyName, List<Object> cause) {
        String appResourcePattern =
            new ResourcePattern(ResourcePattern.SubjectType.APPLICATION).getResourcePattern();
        List<IPolicyReference> references = new ArrayList<IPolicyReference>(1);
        references.add(new PolicyReference(policyName));
        SimpleSubjectMetadata metadata =
            new SimpleSubjectMetadata(references, resourcePattern, "*");
        ConfigurationManager instance = ConfigurationManager.getInstance();
        PolicyAccessPoint pap =
            new PolicyAccessPoint(instance.getRepositoryAccessor(new ResourcePattern(appResourcePattern)));

        List<ISubjectMetadata> metadataList = new ArrayList<ISubjectMetadata>(1);
        metadataList.add(metadata);
        // The returned map is keyed by the metadata objects passed in, so the same instance is
        // used for the lookup.
        IPolicySet policySet = pap.retrievePolicySets(metadataList).get(metadata);
        if (policySet == null) {
            return false;
        }
        List<IValidationError> errors = policySet.getErrors(new RuntimeContext());
        if (errors != null && errors.size() != 0) {
            // All errors are joined into one string, one "code : message [context]" line each, and
            // added to cause as a single entry.
            StringBuffer errorMessage = new StringBuffer();
            for (IValidationError error : errors) {
                errorMessage.append(error.getErrorCode() + " : " + error.getErrorMessage() + " [" +
                                    error.getErrorContext() + "]\n");
            }
            cause.add(errorMessage.toString());
            return false;
        } else {
            return true;
        }
    }


    private boolean checkEnforcement(URL wsdlURL, List<Object> consoleMsg,
                                     List<String> diagnosisMsg) {
        // This client policy is attached to the test call and then validated as the client-side
        // policy set.
        final String clientPolicy = "oracle/wss10_saml_token_client_policy";

        ResourcePattern serviceResourcePattern =
            new ResourcePattern(ResourcePattern.SubjectType.WS_SERVICE);
        ResourcePattern clientResourcePattern =
            new ResourcePattern(ResourcePattern.SubjectType.WS_CLIENT);

        Map<String, String> clientConfigOverrides = new HashMap<String, String>();
        // These overrides are copied verbatim into the dispatch request context by invokeService.
        // The priority is Integer.MAX_VALUE, 2147483647, as a decimal string.
        clientConfigOverrides.put("subject.precedence", "true");
        clientConfigOverrides.put("reference.priority", String.valueOf(Integer.MAX_VALUE));

        try {
            // Only exceptions matter here; the echo text returned by invokeService is ignored. Any
            // Throwable, including faults from the service, counts as enforcement failure.
            invokeService(wsdlURL, new String[] { clientPolicy }, clientConfigOverrides);
        } catch (Throwable ex) {
            consoleMsg.add(formatMessage("POLICY_ENFORCEMENT_FAILED"));
            consoleMsg.add(formatMessage("HOST_URL", wsdlURL));
            consoleMsg.add(ex);
            diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
            return false;
        }
        List<Object> errors = new ArrayList<Object>();
        // The policy sets are validated only after the call succeeded: client pattern first, then
        // service pattern. The first failure stops the check.
        if (!checkRuntimePolicySetState(clientResourcePattern, clientPolicy, errors)) {
            consoleMsg.add(formatMessage("POLICY_ENFORCEMENT_FAILED"));
            consoleMsg.add(formatMessage("HOST_URL", wsdlURL));
            consoleMsg.add(formatMessage("POICY_NOT_AVAILABLE", clientPolicy));
            if (!errors.isEmpty()) {
                consoleMsg.addAll(errors);
            }
            diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
            return false;
        }


        errors = new ArrayList<Object>();
        
        // A fresh list keeps the client-side errors out of the service-side report. Note that here
        // the errors are added before the POICY_NOT_AVAILABLE line, the reverse of the client
        // case.
        if (!checkRuntimePolicySetState(serviceResourcePattern, SERVICE_POLICY_URI, errors)) {
            consoleMsg.add(formatMessage("POLICY_ENFORCEMENT_FAILED"));
            consoleMsg.add(formatMessage("HOST_URL", wsdlURL));
            if (!errors.isEmpty()) {
                consoleMsg.addAll(errors);
            }
            consoleMsg.add(formatMessage("POICY_NOT_AVAILABLE", SERVICE_POLICY_URI));
            diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
            return false;
        }

        return true;
    }

    /**
     * Locates a server MBean that exposes DomainConfiguration, first in the platform MBean server,
     * then through two JNDI runtime names. From it, the method reads this server's name and the
     * admin host and port. With both known, it connects over JMX to the domain runtime server on
     * the admin host; otherwise it queries the local server. It collects each http WSDLURI of the
     * diagnostic port MBeans. Any Exception makes it return null, and an opened connector is
     * always closed.
     */
    private Set<URL> retrieveDiagnosticServiceWSDLURL() {
        JMXConnector connector = null;
        try {
            MBeanServer mbServer = ManagementFactory.getPlatformMBeanServer();
            ObjectName domainConfig = retrieveDomainConfiguration(mbServer);
            // Domain configuration not available within platform MBean server
            // perform lookup for runtime MBean Server
            if (null == domainConfig) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "Performing JNDI look up for runtime server.");
                }
                Context ctx = new InitialContext();

                try {
                    // The first name is tried first. A null result or a NamingException falls back
                    // to the second name, and the context is closed in every case.
                    mbServer = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");
                    if (null == mbServer) {
                        mbServer = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
                    }
                } catch (NamingException e) {
                    // A NamingException from this fallback lookup is not caught here. It reaches
                    // the outer catch, so the method returns null.
                    mbServer = (MBeanServer) ctx.lookup("java:comp/jmx/runtime");
                } finally {
                    ctx.close();
                }

                if (null == mbServer) {
                    return null;
                }

                domainConfig = retrieveDomainConfiguration(mbServer);

                if (null == domainConfig) {
                    return null;
                }

                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE,
                               "Domain configuration is available within RuntimeMBeanServer.");
                }
            } else {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE,
                               "Domain configuration is available within PlatformMBeanServer.");
                }
            }


            ObjectName runtimeServiceObjectName =
                new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");

            // The server name read from RuntimeService is needed to build the ServerRuntime
            // ObjectName below.
            String serverName =
                (String) mbServer.getAttribute(runtimeServiceObjectName, "ServerName");

            ObjectName serverRuntime = new ObjectName("com.bea:Name=" + serverName + ",Type=ServerRuntime");

            String adminServerURL = null;
            Integer adminPort = null;
            
            // Missing admin host or port is not an error. Either one left null switches the query
            // to the local server below.
            try {
                adminServerURL = (String) mbServer.getAttribute(serverRuntime, "AdminServerHost");
                adminPort = (Integer) mbServer.getAttribute(serverRuntime, "AdminServerListenPort");
            } catch (Exception e) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "Unable to determine admin server host and port name.");
                }
            }

            MBeanServerConnection lookupServer = null;
            if (null != adminServerURL && null != adminPort) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "Performing lookup for DomainRuntimeMBean Server using admin-host = " +
                                           adminServerURL + " and admin-port = " + adminPort);
                }
                // admin server identified extract MBSC for DomainRuntimeMBean Server
                String protocol = "t3";
                String jndiroot = "/jndi/";
                String mserver = "weblogic.management.mbeanservers.domainruntime";
                // The service URL uses protocol t3, the admin host and port, and the path jndiroot
                // plus mserver, that is "/jndi/" followed by the domain runtime server name.
                JMXServiceURL serviceURL =
                    new JMXServiceURL(protocol, adminServerURL, adminPort, jndiroot + mserver);

                Hashtable<String, String> h = new Hashtable<String, String>();
                // Tells JMXConnectorFactory which package holds the client provider for the t3
                // protocol; without it, the connect call cannot resolve the protocol.
                h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");

                connector = JMXConnectorFactory.connect(serviceURL, h);
                lookupServer = connector.getMBeanServerConnection();
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "Obtained DomainRuntimeMBean Server instance " + lookupServer);
                }
            } else {
                // admin server not defined root MBeanServer to ServerRuntimeMBean Server
                lookupServer = mbServer;
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "No admin server information available, will use ServerRuntimeMBean " +
                                           lookupServer);
                }
            }

            // The trailing ",*" makes this a pattern, so MBeans carrying further key properties
            // besides those listed still match.
            String query =
                "oracle.j2ee.config:WebModule=Diagnostic,WebServicesConfig.WebServiceConfig=\"{http://diagnostic.jaxws.wsmtest/}DiagnosticService\",type=WebServicesConfig.WebServiceConfig.WebServicePortConfig,Application=wsm-pm,wsconfigtype=WebServicePortConfig,J2EEApplication=wsm-pm,name=DiagnosticPort,*";
            ObjectName beanObjQuery = new ObjectName(query);

            // all the WSDL URI
            Set<ObjectName> beans = lookupServer.queryNames(beanObjQuery, null);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "WSM-PM-Diagnostic-Service Object Names = " + beans);
            }
            Set<URL> urls = new HashSet<URL>();
            for (ObjectName name : beans) {
                String wsdlURI = (String) lookupServer.getAttribute(name, "WSDLURI");
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "WSM-PM-Diagnostic-Service URI = " + wsdlURI + " defined within OBjectName = " + name);
                }
                // MBeans without a WSDLURI are skipped. A malformed value throws
                // MalformedURLException into the outer catch, and the whole method returns null,
                // not the URLs gathered so far.
                if (wsdlURI != null) {
                    URL url = new URL(wsdlURI);
                    if ("http".equalsIgnoreCase(url.getProtocol())) {
                        urls.add(url);
                    }
                }
            }
            
            // The set may be empty when no MBean matched; the caller treats that like null.
            return urls;

        } catch (Exception e) {
            // Return null instead of throwing exception
        } finally {
            if (null != connector) {
                try {
                    connector.close();
                } catch (IOException e) {
                    // the connection is given up either way
                }
            }
        }
        return null;
    }

    /**
     * Reads the DomainConfiguration attribute of the RuntimeService MBean. Any exception, such as
     * the MBean not being registered in this server, yields null, which the caller uses to try
     * another MBean server.
     */
    private ObjectName retrieveDomainConfiguration(MBeanServer mbServer) {
        ObjectName domainConfig = null;
        try {
            ObjectName rs =
                new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
            domainConfig = (ObjectName) mbServer.getAttribute(rs, "DomainConfiguration");
        } catch (Exception e) {

        }
        return domainConfig;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkPolicyManagerStatus() {
        // Obtains a document-manager bean and works out the policy manager URL. It then fetches
        // the SERVICE_POLICY_URI document: a found document means a working connection, an absent
        // one fails with the localized WSM-02106 message. Any Throwable also fails the check.
        // Results go under "wsm-pm".
        LOGGER.entering(DIAGNOSTIC_MBEAN_CLASSNAME, "checkPolicyManagerStatus");
        try {
            boolean isValid = true;
            List<Object> consoleMsg = new ArrayList<Object>(1);
            List<String> diagnosisMsg = new ArrayList<String>(1);
            try {
                ConfigurationManager configManager = ConfigurationManager.getInstance();
                Object object = getBean(IDocumentManager.class, configManager);
                String pmURL =
                    getSinglePropertyValue(configManager, ResourceConstants.Property.CONFIGMANAGER_PM_URL);
                
                if (null == pmURL) {
                    // pmURL is null on this path, so the lookup receives null as its second
                    // argument and relies on the populated properties.
                    pmURL = AppServerConfigFactory.lookup(populateProperties(configManager), pmURL, null);
                }

                // instanceof already rules out null; any other bean type is reported as a
                // connection failure.
                if (null != object && object instanceof IDocumentManager) {
                    IDocumentManager documentManagerBean =
                        ((IDocumentManager) object);
                    SearchExpression expression = new SearchExpression();

                    SearchCriterion policyCriterion =
                        SearchFactory.getPolicy(SERVICE_POLICY_URI); 
                    expression.add(policyCriterion);

                    // The search string holds a single policy criterion, and the result map is
                    // keyed by criterion string, so the document is read back with
                    // policyCriterion.getString().
                    Map<String, String> documents =
                        documentManagerBean.retrieveDocuments(expression.getString(),
                                                              new HashMap<String, String>(0));
                    String value = documents.get(policyCriterion.getString());


                    if (null == value) {
                        isValid = false;
                        consoleMsg.add(CommonUtil.getLocalizedMessage("policymanager", null, "WSM-02106",
                                                 new Object[] { SERVICE_POLICY_URI }));
                        diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
                    } else {
                        consoleMsg.add(formatMessage("POLICY_MANAGER_CONNECTION_ESTABLISHED"));
                    }
                    // The URL line is added on both outcomes, found or not. It is formatted even
                    // when pmURL stayed null.
                    consoleMsg.add(formatMessage("POLICY_MANAGER_URL", pmURL));
                } else {
                    isValid = false;
                    consoleMsg.add(formatMessage("POLICY_MANAGER_CONNECTION_FAILED"));
                    diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
                }
            } catch (Throwable e) {
                isValid = false;
                consoleMsg.add(e);
                diagnosisMsg.add(formatMessage("DIAGNOSIS_NOT_AVAILABLE"));
            }

            diagnosis.put("wsm-pm", diagnosisMsg);
            messages.put("wsm-pm", consoleMsg);
            return isValid;
        } finally {
            LOGGER.exiting(DIAGNOSTIC_MBEAN_CLASSNAME, "checkPolicyManagerStatus");
        }
    }

    /**
     * With a non-empty "jndi.lookup.csf.key" in the bean info, no Subject is passed to the
     * factory. Otherwise the current Subject from SubjectUtil is used.
     */
    private <T> Object getBean(final Class<T> beanClass, ConfigurationManager configManager)
        throws PolicyManagerException {

        Map<String, String> beanInfo = populateProperties(configManager);
        String csfKey = beanInfo.get("jndi.lookup.csf.key");
        if (csfKey != null && !csfKey.isEmpty()) {
            return getBean(beanClass, beanInfo, null);
        }
        return getBean(beanClass, beanInfo, SubjectUtil.getCurrentSubject());
    }


    /**
     * Under an installed security manager the factory call runs in a privileged block; otherwise
     * it runs directly.
     */
    private <T> Object getBean(final Class<T> beanClass,
                               final Map<String, String> beanInfo,
                               final Subject subject) throws PolicyManagerException {

        Object bean = null;
        if (System.getSecurityManager() != null) {
            bean = getBeanAsPrivileged(beanClass, beanInfo, subject);
        } else {
            bean = BeanFactory.getBean(beanClass, beanInfo, subject);
        }
        return bean;
    }

    /**
     * run declares only PolicyManagerException as checked, so the wrapped exception can be cast
     * back and rethrown. Unchecked exceptions pass through doPrivileged without being wrapped.
     */
    private <T> Object getBeanAsPrivileged(final Class<T> beanClass,
                                           final Map<String, String> beanInfo,
                                           final Subject subject) throws PolicyManagerException {
        try {
            Object bean =
                AccessController.doPrivileged(new PrivilegedExceptionAction<T>() {
                    @Override
                    public T run() throws PolicyManagerException {
                        return BeanFactory.getBean(beanClass, beanInfo, subject);
                    }
                });
            return bean;
        } catch (final PrivilegedActionException ex) {
            throw (PolicyManagerException) ex.getException();
        }
    }
    
    /**
     * The context factory is cast to the server-side factory type, so a different factory
     * implementation raises ClassCastException. The caller catches every Throwable. A null default
     * context yields a null store.
     */
    private CredentialStore getCredentialStore() throws JpsException {
        ServerContextFactory factory =
            (ServerContextFactory) JpsContextFactory.getContextFactory();
        JpsContext jpsCtxSystemDefault = factory.getContext();
        return jpsCtxSystemDefault != null ? jpsCtxSystemDefault.getServiceInstance(CredentialStore.class) : null;
    }
    
    /**
     * Builds the SOAP 1.1 echo request sent to the diagnostic service, carrying the single
     * argument "Hello World", from a fixed envelope string with a text/xml content type. The
     * envelope is pure ASCII, so the default-charset getBytes gives the same bytes on any
     * platform.
     */
    private SOAPMessage getDefaultSOAPMessage() throws SOAPException, IOException {
        MessageFactory mf = null;
        SOAPMessage message = null;
        MimeHeaders mhdrs = new MimeHeaders();
        mf = OracleSAAJFactory.newMessageFactory("SOAP 1.1 Protocol");
        mhdrs.setHeader("content-type", "text/xml");
        String soapmsg =
            "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
            "     <soap:Body>" +
            "     <ns1:echo xmlns:ns1=\"http://diagnostic.jaxws.wsmtest/\">" +
            "     <arg0>Hello World</arg0>     </ns1:echo>     </soap:Body></soap:Envelope>";
        message = mf.createMessage(mhdrs, new ByteArrayInputStream(soapmsg.getBytes()));
        return message;
    }

    /**
     * name is a two-element array whose first element names the property group and whose second
     * names the property, as in the policy-accessor calls below. The result is the first value, or
     * null when the property is absent or has no values.
     */
    private String getSinglePropertyValue(final ConfigurationManager configManager,
                                          final String[] name) {
        final Property property = configManager.getProperty(null, name[0], name[1]);
        if (null == property) {
            return null;
        }
        final List<String> valueList = property.getValue();
        final String value = !valueList.isEmpty() ? valueList.get(0) : null;
        return value;
    }

    /**
     * Creates a MESSAGE-mode dispatch for the DiagnosticService port from the WSDL, so the whole
     * SOAP envelope is sent as built. Before invoking, it fills the request context with the
     * interceptor-chain reset flag, the client policy element and the endpoint address. The
     * caller's overrides go in last and so win over earlier entries. The text of the echoResponse
     * element is returned, or null when there is none.
     */
    private String invokeService(URL wsdlUrl, String[] clientPolicies,
                                 Map<String, String> clientConfigOverrides) throws URISyntaxException,
                                                                                   SOAPException, IOException {
        QName serviceQname =
            new QName("http://diagnostic.jaxws.wsmtest/", "DiagnosticService");
        QName portQname =
            new QName("http://diagnostic.jaxws.wsmtest/", "DiagnosticPort");
        ServiceClientFactory scf =
            new ServiceClientFactory(wsdlUrl, serviceQname, null, null, Service.class);
        Dispatch<SOAPMessage> dispatch =
            scf.createDispatch(portQname, SOAPMessage.class, Service.Mode.MESSAGE);

        Map<String, Object> reqContext = dispatch.getRequestContext();
        reqContext.put("oracle.jaxws.dispatch.interceptor.chain.reset", Boolean.TRUE);

        ArrayList<URI> policyList = new ArrayList<URI>();
        for (String policy : clientPolicies) {
            // Each policy string must parse as a URI; one that does not throws URISyntaxException,
            // which the caller records as enforcement failure.
            URI uri = new URI(policy);
            policyList.add(uri);
        }

        reqContext.put(CLIENT_CONFIG,
                       toClientDD(policyList));

        // The endpoint is set to the WSDL URL string itself, query included, for example
        // ".../DiagnosticService?wsdl".
        reqContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, wsdlUrl.toString());

        if (clientConfigOverrides != null) {
            for (String key : clientConfigOverrides.keySet()) {
                reqContext.put(key, clientConfigOverrides.get(key));
            }
        }

        SOAPMessage message = getDefaultSOAPMessage();
        SOAPMessage responseMessage = dispatch.invoke(message);
        SOAPBody body = responseMessage.getSOAPBody();
        NodeList list =
            body.getElementsByTagNameNS("http://diagnostic.jaxws.wsmtest/",
                                        "echoResponse");
        String response = null;
        // With several echoResponse elements, the last one's text is kept.
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            response = n.getTextContent();
        }

        return response;
    }

    /**
     * True only for a non-null string with at least one non-whitespace character; "", "  " and
     * null are all false.
     */
    private boolean isValidString(String string) {
        if (null != string && !string.trim().isEmpty()) {
            return true;
        }
        return false;
    }
    
    /**
     * Builds the bean-factory properties from the policy-accessor configuration. "local" uses a
     * repository directory, defaulting to the working directory. "remote" forces the policy
     * manager URL path. A usable repository path becomes a file URI provider URL. Otherwise the
     * configured PM URL and lookup CSF key are put in when present.
     */
    private Map<String, String> populateProperties(final ConfigurationManager configManager) {
        String repositoryPath = "";
        Property pathProp;
        String accessorName =
            getSinglePropertyValue(configManager,
                                   new String[] { "policy-accessor",
                                                  ConfigurationManager.AccessorProperties.ACCESSOR_PROPERTY_NAME });

        if (null != accessorName) {
            pathProp =
                configManager.getProperty(null, "policy-accessor",
                                          "wsm.repository.path");

            if (null != pathProp) {
                // Every configured path value is appended with a trailing separator. Example on a
                // Unix-like system: values "a" and "b" give "a/b/".
                for (String repoPath : pathProp.getValue()) {
                    repositoryPath =
                            repositoryPath.concat(repoPath).concat(File.separator);
                }
            }
        }

        if (null == accessorName) {
            accessorName =
                    getSinglePropertyValue(configManager,
                                           new String[] { "policy-accessor",
                                                          ConfigurationManager.AccessorProperties.ACCESSOR_PROPERTY_NAME });

            if (null != accessorName) {
                pathProp =
                        configManager.getProperty(null, "policy-accessor",
                                                  "wsm.repository.path");

                for (String repoPath : pathProp.getValue()) {
                    repositoryPath =
                            repositoryPath.concat(repoPath).concat(File.separator);
                }
            }
        }


        // Accessor names other than these three keep their value and leave the repository path as
        // collected above.
        if ("classpath".equals(accessorName)) {
            accessorName = ConfigurationManager.AccessorNames.CLASSPATH_ACCESSOR;
        } else if ("local".equals(accessorName)) {
            accessorName = ConfigurationManager.AccessorNames.BEAN_ACCESSOR;
            if (!isValidString(repositoryPath)) {
                // Example: run from /srv/app, this yields "/srv/app/.", an absolute path ending in
                // the dot.
                repositoryPath =
                        new File(".").getAbsolutePath();
            }
        } else if ("remote".equals(accessorName)) {
            accessorName = ConfigurationManager.AccessorNames.BEAN_ACCESSOR;
            // Clearing the path makes isValidString false below, so the PM URL branch is always
            // taken for remote access.
            repositoryPath = null;
        }
        
        Map<String, String> beanInfo = new HashMap<String, String>(1);

        // A valid path becomes the provider URL as a file URI. Example: "/repo/" gives
        // "file:/repo/".
        if (isValidString(repositoryPath)) {
            File repositoryDirectory = new File(repositoryPath);
            beanInfo.put("java.naming.provider.url", repositoryDirectory.toURI().toString());
        } else {
            String pmUrl =
                getSinglePropertyValue(configManager, ResourceConstants.Property.CONFIGMANAGER_PM_URL);
            if (null != pmUrl) {
                beanInfo.put("java.naming.provider.url", pmUrl);
            }
            String csfKey =
                getSinglePropertyValue(configManager, ResourceConstants.Property.CONFIGMANAGER_PM_CSF_KEY);
            if (null != csfKey) {
                beanInfo.put("jndi.lookup.csf.key", csfKey);
            }
        }

        return beanInfo;
    }

    /**
     * Assembles a client deployment descriptor with one security policy-reference per URI and
     * parses it into a DOM element, with the factory configured against the listed schemas. The
     * URIs are inserted as text without XML escaping. Parser failures surface as
     * java.lang.SecurityException, which the caller records as enforcement failure.
     */
    private Element toClientDD(ArrayList<URI> policyList) throws SecurityException {
        StringBuffer sb = new StringBuffer();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?> " +
                  " <oracle-webservice-clients> " +
                  " <webservice-client> " +
                  " <port-info> " +
                  " <policy-references> ");

        for (URI policyURI : policyList) {
            sb.append(" <policy-reference uri=\"" + policyURI.toString() +
                      "\" category=\"security\"/> ");
        }

        sb.append(" </policy-references> ");
        sb.append(" </port-info> </webservice-client> " +
                  " </oracle-webservice-clients>");

        String s = sb.toString();

        DocumentBuilderFactory builderFactory =
            XMLUtils.getDocBuilderFactoryToUse(false);
        XMLUtils.configureBuilderSchema(builderFactory,
                                        new String[] { "oracle-webservices-policy-references-11_1.xsd",
                                                       "service-ref-mapping-11_1.xsd",
                                                       "oc4j-11_1.xsd",
                                                       "oracle-webservices-client-11_1.xsd" });
        // Namespace awareness and ignoring whitespace and comments give an element tree without
        // the padding spaces used in the literal.
        builderFactory.setNamespaceAware(true);
        builderFactory.setIgnoringElementContentWhitespace(true);
        builderFactory.setIgnoringComments(true);
     
        try {
            return builderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(s))).getDocumentElement();
        } catch (SAXException e) {
            throw new SecurityException(e.getMessage(), e.getCause());
        } catch (IOException e) {
            throw new SecurityException(e.getMessage(), e.getCause());
        } catch (ParserConfigurationException e) {
            throw new SecurityException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public Map<String, List<String>> retrieveMessages(boolean verbose) {
        // A new map is built on every call, so the caller's copy does not track later checks.
        Map<String, List<String>> messageMap = new HashMap<String, List<String>>();
        if (!messages.isEmpty()) {
            Set<String> keys = messages.keySet();
            for (String key : keys) {
                List<Object> values = messages.get(key);
                List<String> stringValues = new ArrayList<String>();
                for (Object value : values) {
                    // A Throwable becomes its full stack trace when verbose, else its
                    // getMessage(), which may be null. Every other entry is cast to String, the
                    // only other type the checks add.
                    if (value instanceof Throwable) {
                        Throwable ex = (Throwable) value;
                        Writer writer = new StringWriter();
                        // Auto-flush on println; printStackTrace writes through println, so the
                        // StringWriter holds the whole trace before toString.
                        PrintWriter printWriter = new PrintWriter(writer, true);
                        ex.printStackTrace(printWriter);
                        stringValues.add(verbose ? writer.toString() : ex.getMessage());
                        
                    } else {
                        stringValues.add((String) value);
                    }
                }
                messageMap.put(key, stringValues);
            }
        }
        return messageMap;
    }
    
    @Override
    public List<String> retrieveMessages(String component, boolean verbose) {
        // Converts every component and then picks one. The result is null for a component whose
        // check has not run.
        return retrieveMessages(verbose).get(component);
    }
    
    @Override
    public Map<String, List<String>> retrieveDiagnosisMessages() {
        // Returns the internal map itself, not a copy: later checks show through it, and changes
        // by the caller alter the stored diagnosis.
        return diagnosis;
    }
    
    @Override
    public List<String> retrieveDiagnosisMessages(String component) {
        // The list is null until the check for that component has run once.
        return diagnosis.get(component);
    }
}
