package oracle.wsm.policymanager;

import java.util.List;

import oracle.wsm.policymanager.internal.IPolicyAttachmentResultStr;
import oracle.wsm.policymanager.internal.IPolicySubjectAttachmentResultStr;

/**
 * {@link IUpdateService} with documents as their XML text, subjects as resource patterns and
 * references as policy URIs; and the attachments of resource patterns, which are policy sets.
 */
public interface IStringUpdateService
{
  IPolicySubjectAttachmentResultStr addAttachmentEntriesAsString(String polSubjectStr, List<String> polRefsStr)
      throws PolicyManagerException;

  IPolicySubjectAttachmentResultStr deleteAttachmentEntriesForPolSubjectString(String polSubjectStr,
      List<String> polRefsStr) throws PolicyManagerException;

  IPolicySubjectAttachmentResultStr updateAttachmentEntriesForPolSubject(String polSubjectStr,
      List<String> polRefStrs) throws PolicyManagerException;

  IPolicySubjectAttachmentResultStr updateAttachmentEntriesForPolSubject(String polSubjectStr,
      List<String> polRefStrs, boolean runPolSubjVal) throws PolicyManagerException;

  /** Deletes the attachment entries of the subjects. */
  void deleteAttachmentEntries(List<String> policySubject) throws PolicyManagerException;

  /** Attaches the policies to the resource pattern (its policy set), each after checking that it fits. */
  List<IPolicyAttachmentResultStr> addAttachmentEntriesString(String resourcePattern, List<String> polRefStrs)
      throws PolicyManagerException;

  List<IPolicyAttachmentResultStr> deleteAttachmentEntriesForResourcePattern(String resourcePattern,
      List<String> polRefStrs) throws PolicyManagerException;

  List<IPolicyAttachmentResultStr> updateAttachmentEntriesForResourcePattern(String resourcePattern,
      List<String> polRefStrs) throws PolicyManagerException;

  /** Deletes the attachments of the resource pattern: its policy set. */
  void deleteAttachmentEntries(String resourcePattern) throws PolicyManagerException;

  /** Attaches the policy (its URI or XML text) to each resource pattern; one that does not fit fails. */
  void addAttachmentEntryForPolicyString(String policy, List<String> resourcePatterns)
      throws PolicyManagerException;

  /** Detaches the policy (its URI or XML text) from each resource pattern. */
  void removeAttachmentEntryString(String policyStr, List<String> resourcePatterns) throws PolicyManagerException;

  String createPolicyFromString(String policyStr) throws PolicyManagerException;

  List<String> createPoliciesFromString(List<String> polStrList) throws PolicyManagerException;

  String updatePolicyFromString(String policyStr) throws PolicyManagerException;

  List<String> updatePoliciesFromString(List<String> policyStrs) throws PolicyManagerException;

  void deletePolicyString(String policyStr) throws PolicyManagerException;

  String promotePolicyToTipString(String policyName, long version) throws PolicyManagerException;

  String createAssertionTemplateFromString(String assertionTemplateStr) throws PolicyManagerException;

  String updateAssertionTemplateFromString(String assertionTemplateStr) throws PolicyManagerException;

  void deleteAssertionTemplateString(String assertionTemplateStr) throws PolicyManagerException;

  String promoteAssertionTemplateToTipString(String assertionTemplateName, long version)
      throws PolicyManagerException;
}
