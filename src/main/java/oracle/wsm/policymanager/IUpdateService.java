package oracle.wsm.policymanager;

import java.util.List;

import oracle.wsm.policy.model.IAssertionTemplate;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;

/**
 * Changes to the policy repository: policies and assertion templates (create must not find the
 * document, update must; each write adds a version), their versions, and the attachment entries
 * of policy subjects. A document that is not in the repository is a PolicyManagerException.
 */
public interface IUpdateService
{
  /** Attaches the policies to the subject, after checking that they fit it. */
  IPolicySubjectAttachmentResult addAttachmentEntries(IPolicySubject polSubject, List<IPolicyReference> polRefs)
      throws PolicyManagerException;

  /** Detaches the policies from the subject. */
  IPolicySubjectAttachmentResult deleteAttachmentEntries(IPolicySubject polSubject, List<IPolicyReference> polRefs)
      throws PolicyManagerException;

  /** Makes the policies the subject's attachments, after checking that they fit it. */
  IPolicySubjectAttachmentResult updateAttachmentEntries(IPolicySubject polSubject, List<IPolicyReference> polRefs)
      throws PolicyManagerException;

  /** Makes the policies the subject's attachments; runPolSubjVal: after checking that they fit it. */
  IPolicySubjectAttachmentResult updateAttachmentEntries(IPolicySubject polSubject, List<IPolicyReference> polRefs,
      boolean runPolSubjVal) throws PolicyManagerException;

  /** Deletes every attachment: the subjects' attachment entries and the policy sets. */
  void deleteAllAttachments() throws PolicyManagerException;

  /** Tells whether the repository supports transactions. */
  boolean areTransactionsSupported() throws PolicyManagerException;

  IPolicy createPolicy(IPolicy policy) throws PolicyManagerException;

  List<IPolicy> createPolicy(List<IPolicy> polList) throws PolicyManagerException;

  IPolicy updatePolicy(IPolicy policy) throws PolicyManagerException;

  List<IPolicy> updatePolicies(List<IPolicy> policies) throws PolicyManagerException;

  void deletePolicy(IPolicy policy) throws PolicyManagerException;

  void deletePolicy(String policyName) throws PolicyManagerException;

  void deletePolicies(List<String> polNameList) throws PolicyManagerException;

  void deleteAllPolicies() throws PolicyManagerException;

  void deletePolicyVersions(String policyName, List<Long> versionNumbers) throws PolicyManagerException;

  /** Makes a version of the policy its tip, by writing it as its next version. */
  IPolicy promotePolicyToTip(String policyName, long version) throws PolicyManagerException;

  IAssertionTemplate createAssertionTemplate(IAssertionTemplate assertionTemplate) throws PolicyManagerException;

  IAssertionTemplate updateAssertionTemplate(IAssertionTemplate assertionTemplate) throws PolicyManagerException;

  void deleteAssertionTemplate(IAssertionTemplate assertionTemplate) throws PolicyManagerException;

  void deleteAssertionTemplate(String templateName) throws PolicyManagerException;

  void deleteAssertionTemplates(List<String> assertionTemplateNames) throws PolicyManagerException;

  void deleteAllAssertionTemplates() throws PolicyManagerException;

  void deleteAssertionTemplateVersions(String assertionTemplateName, List<Long> versionNumbers)
      throws PolicyManagerException;

  /** Makes a version of the template its tip, by writing it as its next version. */
  IAssertionTemplate promoteAssertionTemplateToTip(String assertionTemplateName, long version)
      throws PolicyManagerException;
}
