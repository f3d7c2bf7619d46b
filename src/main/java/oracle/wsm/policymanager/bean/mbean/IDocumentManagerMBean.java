/*
 * JMX management view of the document manager. It extends the repository-info MBean and
 * IDocumentManager and redeclares the manager's operations with description keys, @Name parameter
 * names and role requirements. The delete, promote and write operations require
 * GlobalSecurityRole.Admin, while the three retrieve operations require NONE. Documents are
 * selected by an expression String, and single-document operations add a long version. Several
 * throws clauses list unchecked exceptions, which show what can fail but do not force callers to
 * catch them.
 */
package oracle.wsm.policymanager.bean.mbean;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import oracle.as.jmx.framework.annotations.Description;
import oracle.as.jmx.framework.annotations.GlobalSecurityRole;
import oracle.as.jmx.framework.annotations.ImmutableInfo;
import oracle.as.jmx.framework.annotations.Name;
import oracle.as.jmx.framework.annotations.OperationRequiredGlobalSecurityRole;
import oracle.wsm.policymanager.IDocumentManager;

/**
 * This MBean interface wraps {@link oracle.wsm.policymanager.IDocumentManager}.
 * 
 */
@Description(resourceKey= "IDM_MBEAN_DESC"
, resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
@ImmutableInfo(value="true")
public interface IDocumentManagerMBean extends IRepositoryInfoMBean, IDocumentManager {
  
  /**
   * Takes one expression and returns nothing. Its parameter key IDM_EXPR_DOCS_PARAM is the plural
   * one shared with the retrieve operations, unlike the single-document key that the versioned
   * methods use. ParseException and URISyntaxException are both checked.
   */
  @Description(resourceKey = "IDM_DELETE_DOCUMENTS_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(value=GlobalSecurityRole.Admin)
  void deleteDocuments(
  @Name("expression") 
  @Description(resourceKey = "IDM_EXPR_DOCS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") 
    String expression)
    throws IOException, ParseException, URISyntaxException, RemoteException; 
  
  /**
   * Takes a single-document expression (IDM_EXPR_DOC_PARAM) plus a primitive long version. A JMX
   * caller must therefore always send a number and cannot send null.
   */
  @Description(resourceKey = "IDM_DELETE_DOCUMENT_VERSION_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(value=GlobalSecurityRole.Admin)
  void deleteDocumentVersion(
  @Name("expression")
  @Description(resourceKey ="IDM_EXPR_DOC_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    String expression,
  @Name("version")
  @Description(resourceKey ="IDM_VERSION_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  long version)
    throws IOException, ParseException, IllegalStateException, IllegalArgumentException, URISyntaxException, RemoteException;
  
  /**
   * Has the same signature as deleteDocumentVersion, an expression String then a long version.
   * Over JMX the two differ only by operation name, so calling the wrong one with identical
   * arguments raises no signature error.
   */
  @Description(resourceKey = "IDM_PROMOTE_DOCUMENT_TO_TIP_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(value=GlobalSecurityRole.Admin)
  void promoteDocumentToTip(
  @Name("expression")
  @Description(resourceKey ="IDM_EXPR_DOC_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
    String expression,
  @Name("version")
  @Description(resourceKey ="IDM_VERSION_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  long version)
    throws IOException, ParseException, IllegalStateException, IllegalArgumentException, URISyntaxException, RemoteException;
  
  
  /**
   * The only retrieve method without a flags map. It returns a Set of names, so duplicates
   * collapse.
   */
  @Description(resourceKey = "IDM_RETRIEVE_DOCUMENT_NAMES_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(value=GlobalSecurityRole.NONE)
  Set<String> retrieveDocumentNames(
  @Name("expression")
  @Description(resourceKey ="IDM_EXPR_DOCS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  String expression
  )
  throws IOException, ParseException, IllegalStateException, RemoteException;
  
  /**
   * Takes the expression plus a string-to-string flags map and returns a string-to-string map.
   * NumberFormatException in the throws clause is unchecked.
   */
  @Description(resourceKey = "IDM_RETRIEVE_DOCUMENTS_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(value=GlobalSecurityRole.NONE)
  Map<String, String> retrieveDocuments(
  @Name("expression")
  @Description(resourceKey ="IDM_EXPR_DOCS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  String expression,
  @Name("flags")
  @Description(resourceKey ="IDM_FLAGS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  Map<String, String> flags)
  throws IOException, ParseException, NumberFormatException, URISyntaxException, RemoteException;
    
  /**
   * Same parameters as retrieveDocuments, but the result maps each string key to a Set of strings.
   */
  @Description(resourceKey = "IDM_RETRIEVE_DOCUMENT_VERSIONS_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(value=GlobalSecurityRole.NONE)
  Map<String, Set<String>> retrieveDocumentVersions(
  @Name("expression")
  @Description(resourceKey ="IDM_EXPR_DOCS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  String expression,
  @Name("flags")
  @Description(resourceKey ="IDM_FLAGS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  Map<String, String> flags)
  throws IOException, ParseException, NumberFormatException, URISyntaxException, RemoteException;
  
  /**
   * Takes a type String, a list of document strings and a mode String, and returns nothing.
   * JAXBException is checked, so direct Java callers of this interface must handle it alongside
   * IOException.
   */
  @Description(resourceKey = "IDM_WRITE_DOCUMENTS_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  @OperationRequiredGlobalSecurityRole(value=GlobalSecurityRole.Admin)
  void writeDocuments(
  @Name("type")
  @Description(resourceKey ="IDM_DOC_TYPE_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  String type, 
  @Name("documents")
  @Description(resourceKey ="IDM_LIST_DOCS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  List<String> documents,
  @Name("mode")
  @Description(resourceKey ="IDM_MODE_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  String mode) 
  throws IOException, JAXBException, URISyntaxException, RemoteException;   

}
