/*
 * Declares the JMX management view of usage tracking by joining IRepositoryInfoMBean and
 * IUsageTracker and re-declaring the usage operations with framework annotations. These
 * annotations attach a localized description, parameter names and a required global role to each
 * operation. Every description is a resource key in one message bundle, so the text a JMX client
 * shows comes from that bundle and not from this source. The three recordUsage overloads require
 * the Admin role. The four retrieval operations declare NONE, so the framework asks no global role
 * for reads.
 */
package oracle.wsm.policymanager.bean.mbean;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.as.jmx.framework.annotations.Description;
import oracle.as.jmx.framework.annotations.GlobalSecurityRole;
import oracle.as.jmx.framework.annotations.ImmutableInfo;
import oracle.as.jmx.framework.annotations.Name;
import oracle.as.jmx.framework.annotations.OperationRequiredGlobalSecurityRole;
import oracle.wsm.policymanager.IUsageTracker;

/**
 * ImmutableInfo set to true marks the MBean metadata as fixed for the life of the bean, so a JMX
 * client may cache the operation list instead of fetching it again.
 */
@Description(resourceKey = "IUT_MBEAN_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
@ImmutableInfo(value = "true")
public interface IUsageTrackerMBean extends IRepositoryInfoMBean, IUsageTracker
{
	@Description(resourceKey = "IUT_RECORD_USAGE_PS_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
	@OperationRequiredGlobalSecurityRole(value = GlobalSecurityRole.Admin)
	void recordUsage(@Description(resourceKey = "IUT_POLSUB_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") @Name("policySubject") String policySubject, 
			@Description(resourceKey = "IUT_EXPR_MAP_PS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") @Name("expressionMap") Map<String, String> policyReferenceMap, 
			@Description(resourceKey = "IUT_INTENTS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") @Name("intents") Set<QName> intents)
			throws IOException, ParseException, URISyntaxException, RemoteException;

	/**
	 * Takes a document string and a single expression and no intents. JMX picks among the three
	 * recordUsage operations by parameter type signature, so changing any parameter type changes
	 * the signature that remote callers must pass.
	 */
	@Description(resourceKey = "IUT_RECORD_USAGE_DOC_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
	@OperationRequiredGlobalSecurityRole(value = GlobalSecurityRole.Admin)
	void recordUsage(@Description(resourceKey = "IUT_DOCS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") @Name("document") String document, 
			@Description(resourceKey = "IUT_EXPR_DOCS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") @Name("expression") String expression)
			throws IOException, ParseException, URISyntaxException, RemoteException;

	/**
	 * Differs from the map overload only in taking the expression as one String, described by
	 * IUT_EXPR_PS_PARAM rather than IUT_EXPR_MAP_PS_PARAM.
	 */
	@Description(resourceKey = "IUT_RECORD_USAGE_PS_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
	@OperationRequiredGlobalSecurityRole(value = GlobalSecurityRole.Admin)
	void recordUsage(@Description(resourceKey = "IUT_POLSUB_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") @Name("policySubject") String policySubject, 
			@Description(resourceKey = "IUT_EXPR_PS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") @Name("expression") String expression, 
			@Description(resourceKey = "IUT_INTENTS_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") @Name("intents") Set<QName> intents)
			throws IOException, ParseException, URISyntaxException, RemoteException;

	/**
	 * Takes a String-to-String map exposed under the name "policySubject" and returns one String.
	 * retrieveDocumentsUsedMap takes the same input but returns a map.
	 */
	@Description(resourceKey = "IUT_RETRIEVE_DOCUMENTS_USED_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
	@OperationRequiredGlobalSecurityRole(value = GlobalSecurityRole.NONE)
	String retrieveDocumentsUsed(@Description(resourceKey = "IUT_POLSUB_MAP_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") @Name("policySubject") Map<String, String> policyReferenceMap)
			throws IOException, RemoteException;

	@Description(resourceKey = "IUT_RETRIEVE_DOCUMENTS_USED_MAP_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
	@OperationRequiredGlobalSecurityRole(value = GlobalSecurityRole.NONE)
	Map<String, String> retrieveDocumentsUsedMap(@Description(resourceKey = "IUT_POLSUB_MAP_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")  @Name("policySubject") Map<String, String> policyReferenceMap)
			throws IOException, RemoteException;

	/**
	 * Looks up usage of one document given as a reference string and returns the result as a set
	 * of string maps.
	 */
	@Description(resourceKey = "IUT_RETRIEVE_DOCUMENTS_USAGE_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
	@OperationRequiredGlobalSecurityRole(value = GlobalSecurityRole.NONE)
	Set<Map<String, String>> retrieveDocumentUsage(@Description(resourceKey = "IUT_DOCS_RES_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") @Name("document") String documentReferenceString)
			throws IOException, ParseException, URISyntaxException, RemoteException;

	/**
	 * Keys the result by maps, and a map's equality and hash depend on its content. If a caller
	 * changes a key after receiving it, lookups on that key no longer match.
	 */
	@Description(resourceKey = "IUT_RETRIEVE_DOCUMENTS_USAGE__MAP_DESC", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
	@OperationRequiredGlobalSecurityRole(value = GlobalSecurityRole.NONE)
	Map<Map<String, String>, String> retrieveDocumentUsageMap(@Description(resourceKey = "IUT_DOCS_RES_PARAM", resourceBundleBaseName = "oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle") @Name("document") String documentReferenceString)
			throws IOException, RemoteException, ParseException, URISyntaxException;
}
