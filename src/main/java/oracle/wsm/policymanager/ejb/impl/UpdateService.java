/*
 * Exposes policy-store write operations (creating, updating, deleting and promoting policies and
 * assertion templates, and managing attachment entries) as a stateless session bean reachable
 * through local, remote and string-based interfaces. Each public operation first calls
 * checkAccessPermission with its own method name and then hands the same arguments to the
 * inherited implementation, returning its result unchanged. Before any business method body runs,
 * the container routes the call through the removeCurrentADFContext interceptor. The session
 * context, once set, is the only per-instance state and is read only by getCreator to name the
 * caller.
 */
package oracle.wsm.policymanager.ejb.impl;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import oracle.wsm.policy.model.IAssertionTemplate;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policymanager.IPolicySubjectAttachmentResult;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.PolicyManagerUtil;
import oracle.wsm.policymanager.bean.ejb.impl.EjbUtil;
import oracle.wsm.policymanager.ejb.IStringUpdateServiceLocal;
import oracle.wsm.policymanager.ejb.IStringUpdateServiceRemote;
import oracle.wsm.policymanager.ejb.IUpdateServiceLocal;
import oracle.wsm.policymanager.ejb.IUpdateServiceRemote;
import oracle.wsm.policymanager.internal.IPolicyAttachmentResultStr;
import oracle.wsm.policymanager.internal.IPolicySubjectAttachmentResultStr;
import oracle.wsm.policymanager.util.PolicyMgrUtil;

/**
 * Policy manager EJB implementation. Contains methods that are required for updating the policy store
 * The caller should use either the local or the remote interface to utilize the methods of this EJB.
 */


@Stateless(name = "UpdateService", mappedName = "UpdateService")
@RolesAllowed("policy.Updater")
public class UpdateService extends oracle.wsm.policymanager.impl.UpdateService
        implements IUpdateServiceLocal, IUpdateServiceRemote, IStringUpdateServiceLocal,
        IStringUpdateServiceRemote {

    /**
     * Stays null until setSessionContext is called, and getCreator checks for that case instead of
     * failing.
     */
    private SessionContext m_sessionContext = null;

    /**
     * Passed with every permission check, so each check is for this bean name plus the name of one
     * operation.
     */
    private static final String BEAN_NAME = "UpdateService";


    /**
     * Each bean instance the container builds installs its own action executor in the parent
     * before serving any call, so the inherited operations can rely on it being set.
     */
    public UpdateService() {
        super.setActionExecutor(EjbUtil.getActionExecutorForCSFKey());
    }


    /**
     * Every public operation follows the same two steps: permission check, then delegation to the
     * superclass. The check must stay first so that a denial stops the call before any store
     * change is made.
     */
    public IPolicySubjectAttachmentResult addAttachmentEntries(IPolicySubject polSubject,
                                                               List<IPolicyReference> polRefs) throws PolicyManagerException {
        checkAccessPermission("addAttachmentEntries");
        return super.addAttachmentEntries(polSubject, polRefs);
    }

    /**
     * Each permission name is the public method's own name, so interface variants that differ only
     * in argument form are granted separately. For example, addAttachmentEntries and
     * addAttachmentEntriesAsString need two grants.
     */
    public IPolicySubjectAttachmentResultStr addAttachmentEntriesAsString(String polSubjectStr,
                                                                          List<String> polRefsStr) throws PolicyManagerException {
        checkAccessPermission("addAttachmentEntriesAsString");
        return super.addAttachmentEntriesAsString(polSubjectStr, polRefsStr);
    }


    /**
     * Takes a resource pattern instead of a policy subject and returns one string result per
     * attachment. The permission name differs from addAttachmentEntriesAsString even though both
     * accept strings.
     */
    public List<IPolicyAttachmentResultStr> addAttachmentEntriesString(String resourcePattern,
                                                                       List<String> polRefStrs) throws PolicyManagerException {
        checkAccessPermission("addAttachmentEntriesString");
        return super.addAttachmentEntriesString(resourcePattern, polRefStrs);
    }


    /**
     * Runs in addition to the class-level policy.Updater role check, giving each operation its own
     * permission. It returns nothing and declares no checked exception, so it can stop the
     * delegated call only by throwing an unchecked exception.
     */
    private void checkAccessPermission(String methodName) {
        PolicyManagerUtil.checkPermission(BEAN_NAME, methodName);
    }


    /**
     * Attaches one policy to a list of resource patterns, the reverse direction of
     * addAttachmentEntriesString. It returns nothing, so any failure reaches the caller only as an
     * exception.
     */
    public void addAttachmentEntryForPolicyString(String policy, List<String> resourcePatterns) throws PolicyManagerException {
        checkAccessPermission("addAttachmentEntryForPolicyString");
        super.addAttachmentEntryForPolicyString(policy, resourcePatterns);
    }


    /**
     * Even this read-only query goes through the permission check, so callers need the
     * areTransactionsSupported permission to ask.
     */
    public boolean areTransactionsSupported() throws PolicyManagerException {
        checkAccessPermission("areTransactionsSupported");
        return super.areTransactionsSupported();
    }


    /**
     * The template is passed to the parent unchanged. The bean only guards the call and does no
     * validation or copying of its own.
     */
    public IAssertionTemplate createAssertionTemplate(IAssertionTemplate assertionTemplate) throws PolicyManagerException {
        checkAccessPermission("createAssertionTemplate");
        return super.createAssertionTemplate(assertionTemplate);
    }

    public String createAssertionTemplateFromString(String assertionTemplateStr) throws PolicyManagerException {
        checkAccessPermission("createAssertionTemplateFromString");
        return super.createAssertionTemplateFromString(assertionTemplateStr);
    }

    public List<String> createPoliciesFromString(List<String> polStrList) throws PolicyManagerException {
        checkAccessPermission("createPoliciesFromString");
        return super.createPoliciesFromString(polStrList);
    }

    /**
     * Shares the permission name createPolicy with the list overload below. Granting createPolicy
     * therefore allows both single and batch creation.
     */
    public IPolicy createPolicy(IPolicy policy) throws PolicyManagerException {
        checkAccessPermission("createPolicy");
        return super.createPolicy(policy);
    }


    /**
     * Batch variant. Any batching or partial-failure behaviour belongs to the parent
     * implementation.
     */
    public List<IPolicy> createPolicy(List<IPolicy> polList) throws PolicyManagerException {
        checkAccessPermission("createPolicy");
        return super.createPolicy(polList);
    }


    public String createPolicyFromString(String policyStr) throws PolicyManagerException {
        checkAccessPermission("createPolicyFromString");
        return super.createPolicyFromString(policyStr);
    }

    /**
     * The three deleteAll operations differ from the single deletes only in the permission name
     * they check. Each name is checked on its own, so a caller allowed one bulk delete is not
     * thereby allowed the others.
     */
    public void deleteAllAssertionTemplates() throws PolicyManagerException {
        checkAccessPermission("deleteAllAssertionTemplates");
        super.deleteAllAssertionTemplates();
    }


    public void deleteAllAttachments() throws PolicyManagerException {
        checkAccessPermission("deleteAllAttachments");
        super.deleteAllAttachments();
    }


    public void deleteAllPolicies() throws PolicyManagerException {
        checkAccessPermission("deleteAllPolicies");
        super.deleteAllPolicies();
    }

    /**
     * Shares the permission name deleteAssertionTemplate with the overload that takes a template
     * name. One grant covers deletion both by object and by name.
     */
    public void deleteAssertionTemplate(IAssertionTemplate assertionTemplate) throws PolicyManagerException {
        checkAccessPermission("deleteAssertionTemplate");
        super.deleteAssertionTemplate(assertionTemplate);
    }

    public void deleteAssertionTemplate(String templateName) throws PolicyManagerException {
        checkAccessPermission("deleteAssertionTemplate");
        super.deleteAssertionTemplate(templateName);
    }

    public void deleteAssertionTemplates(List<String> assertionTemplateNames) throws PolicyManagerException {
        checkAccessPermission("deleteAssertionTemplates");
        super.deleteAssertionTemplates(assertionTemplateNames);
    }

    public void deleteAssertionTemplateString(String assertionTemplateStr) throws PolicyManagerException {
        checkAccessPermission("deleteAssertionTemplateString");
        super.deleteAssertionTemplateString(assertionTemplateStr);
    }

    public void deleteAssertionTemplateVersions(String assertionTemplateName, List<Long> versionNumbers) throws PolicyManagerException {
        checkAccessPermission("deleteAssertionTemplateVersions");
        super.deleteAssertionTemplateVersions(assertionTemplateName, versionNumbers);
    }

    /**
     * First of three deleteAttachmentEntries overloads, all checked under one permission name.
     * Only this one returns a result; the list and pattern forms return nothing.
     */
    public IPolicySubjectAttachmentResult deleteAttachmentEntries(IPolicySubject polSubject,
                                                                  List<IPolicyReference> polRefs) throws PolicyManagerException {
        checkAccessPermission("deleteAttachmentEntries");
        return super.deleteAttachmentEntries(polSubject, polRefs);
    }

    /**
     * The list holds policy subjects in string form, as the parameter name shows. The single
     * string in the next overload is a resource pattern.
     */
    public void deleteAttachmentEntries(List<String> policySubject) throws PolicyManagerException {
        checkAccessPermission("deleteAttachmentEntries");
        super.deleteAttachmentEntries(policySubject);
    }

    public void deleteAttachmentEntries(String resourcePattern) throws PolicyManagerException {
        checkAccessPermission("deleteAttachmentEntries");
        super.deleteAttachmentEntries(resourcePattern);
    }

    public IPolicySubjectAttachmentResultStr deleteAttachmentEntriesForPolSubjectString(String polSubjectStr,
                                                                                        List<String> polRefsStr) throws PolicyManagerException {
        checkAccessPermission("deleteAttachmentEntriesForPolSubjectString");
        return super.deleteAttachmentEntriesForPolSubjectString(polSubjectStr, polRefsStr);
    }


    public List<IPolicyAttachmentResultStr> deleteAttachmentEntriesForResourcePattern(String resourcePattern,
                                                                                      List<String> polRefStrs) throws PolicyManagerException {
        checkAccessPermission("deleteAttachmentEntriesForResourcePattern");
        return super.deleteAttachmentEntriesForResourcePattern(resourcePattern, polRefStrs);
    }


    /**
     * Deletes by name list. It checks deletePolicies, a different permission from the
     * single-policy deletePolicy.
     */
    public void deletePolicies(List<String> polNameList) throws PolicyManagerException {
        checkAccessPermission("deletePolicies");
        super.deletePolicies(polNameList);

    }


    public void deletePolicy(IPolicy policy) throws PolicyManagerException {
        checkAccessPermission("deletePolicy");
        super.deletePolicy(policy);

    }


    public void deletePolicy(String policyName) throws PolicyManagerException {
        checkAccessPermission("deletePolicy");
        super.deletePolicy(policyName);

    }


    /**
     * Takes a policy in string form instead of a name. It is guarded separately from
     * deletePolicy(String) even though both accept one String.
     */
    public void deletePolicyString(String policyStr) throws PolicyManagerException {
        checkAccessPermission("deletePolicyString");
        super.deletePolicyString(policyStr);

    }

    /**
     * Removes listed version numbers of one policy. An empty list or unknown versions are handled,
     * if at all, by the parent.
     */
    public void deletePolicyVersions(String policyName, List<Long> versionNumbers) throws PolicyManagerException {
        checkAccessPermission("deletePolicyVersions");
        super.deletePolicyVersions(policyName, versionNumbers);

    }

    /**
     * Supplies the name of the caller as the creator. It returns null in two cases: no session
     * context has been set, or the bean runs outside a container call.
     */
    protected String getCreator() {
        if (null == m_sessionContext)
            return null;
        // Uses the principal of the current invocation, so the value can change from call to call
        // even though the bean instance is pooled and shared.
        return m_sessionContext.getCallerPrincipal().getName();
    }


    /**
     * Makes the given stored version of a template the current one. The result is the template
     * object, whereas the String variant below returns a string form and is guarded under its own
     * name.
     */
    public IAssertionTemplate promoteAssertionTemplateToTip(String assertionTemplateName,
                                                            long version) throws PolicyManagerException {
        checkAccessPermission("promoteAssertionTemplateToTip");
        return super.promoteAssertionTemplateToTip(assertionTemplateName, version);
    }

    public String promoteAssertionTemplateToTipString(String assertionTemplateName,
                                                      long version) throws PolicyManagerException {
        checkAccessPermission("promoteAssertionTemplateToTipString");
        return super.promoteAssertionTemplateToTipString(assertionTemplateName, version);
    }

    public IPolicy promotePolicyToTip(String policyName, long version) throws PolicyManagerException {
        checkAccessPermission("promotePolicyToTip");
        return super.promotePolicyToTip(policyName, version);
    }

    public String promotePolicyToTipString(String policyName, long version) throws PolicyManagerException {
        checkAccessPermission("promotePolicyToTipString");
        return super.promotePolicyToTipString(policyName, version);
    }

    public void removeAttachmentEntryString(String policyStr, List<String> resourcePatterns) throws PolicyManagerException {
        checkAccessPermission("removeAttachmentEntryString");
        super.removeAttachmentEntryString(policyStr, resourcePatterns);
    }

    /**
     * Intercepts every business method of this bean before its body runs, and so before
     * checkAccessPermission. The business method runs only if the helper calls ctx.proceed(), and
     * whatever the helper returns or throws is what the caller receives.
     */
    @AroundInvoke
    public Object removeCurrentADFContext(InvocationContext ctx) throws Exception {
        return PolicyMgrUtil.removeCurrentADFContext(ctx);
    }

    /**
     * Stores the context for later getCreator calls. Passing null returns getCreator to its null
     * result.
     */
    public void setSessionContext(SessionContext ctx) {
        m_sessionContext = ctx;
    }

    /**
     * Template updates, like the other operations, add nothing beyond the guard. Versioning and
     * conflict rules belong to the parent.
     */
    public IAssertionTemplate updateAssertionTemplate(IAssertionTemplate assertionTemplate) throws PolicyManagerException {
        checkAccessPermission("updateAssertionTemplate");
        return super.updateAssertionTemplate(assertionTemplate);
    }

    public String updateAssertionTemplateFromString(String assertionTemplateStr) throws PolicyManagerException {
        checkAccessPermission("updateAssertionTemplateFromString");
        return super.updateAssertionTemplateFromString(assertionTemplateStr);
    }

    public IPolicySubjectAttachmentResult updateAttachmentEntries(IPolicySubject polSubject,
                                                                  List<IPolicyReference> polRefs) throws PolicyManagerException {
        checkAccessPermission("updateAttachmentEntries");
        return super.updateAttachmentEntries(polSubject, polRefs);
    }

    /**
     * The extra flag is passed through untouched. Both overloads share the updateAttachmentEntries
     * permission, so a caller allowed one may also choose whether to run subject validation.
     */
    public IPolicySubjectAttachmentResult updateAttachmentEntries(IPolicySubject polSubject,
                                                                  List<IPolicyReference> polRefs,
                                                                  boolean runPolSubjVal) throws PolicyManagerException {
        checkAccessPermission("updateAttachmentEntries");
        return super.updateAttachmentEntries(polSubject, polRefs, runPolSubjVal);
    }

    /**
     * String counterpart of updateAttachmentEntries. Its two overloads likewise share one
     * permission name and differ only by the pass-through validation flag.
     */
    public IPolicySubjectAttachmentResultStr updateAttachmentEntriesForPolSubject(String polSubjectStr,
                                                                                   List<String> polRefStrs) throws PolicyManagerException {
        checkAccessPermission("updateAttachmentEntriesForPolSubject");
        return super.updateAttachmentEntriesForPolSubject(polSubjectStr, polRefStrs);
    }

    public IPolicySubjectAttachmentResultStr updateAttachmentEntriesForPolSubject(String polSubjectStr,
                                                                                   List<String> polRefStrs,
                                                                                   boolean runPolSubjVal) throws PolicyManagerException {
        checkAccessPermission("updateAttachmentEntriesForPolSubject");
        return super.updateAttachmentEntriesForPolSubject(polSubjectStr, polRefStrs, runPolSubjVal);
    }

    /**
     * Returns one result per attachment for the resource pattern, as the other resource-pattern
     * operations do.
     */
    public List<IPolicyAttachmentResultStr> updateAttachmentEntriesForResourcePattern(String resourcePattern,
                                                                                       List<String> polRefStrs) throws PolicyManagerException {
        checkAccessPermission("updateAttachmentEntriesForResourcePattern");
        return super.updateAttachmentEntriesForResourcePattern(resourcePattern, polRefStrs);
    }

    /**
     * Batch update, guarded separately from the single updatePolicy below.
     */
    public List<IPolicy> updatePolicies(List<IPolicy> policies) throws PolicyManagerException {
        checkAccessPermission("updatePolicies");
        return super.updatePolicies(policies);
    }

    public List<String>  updatePoliciesFromString(List<String> policyStrs) throws PolicyManagerException {
        checkAccessPermission("updatePoliciesFromString");
        return super.updatePoliciesFromString(policyStrs);
    }

    /**
     * Returns whatever object the parent yields. The bean makes no claim about whether it is the
     * same instance that was passed in.
     */
    public IPolicy updatePolicy(IPolicy policy) throws PolicyManagerException {
        checkAccessPermission("updatePolicy");
        return super.updatePolicy(policy);
    }

    public String updatePolicyFromString(String policyStr) throws PolicyManagerException {
        checkAccessPermission("updatePolicyFromString");
        return super.updatePolicyFromString(policyStr);
    }
}
