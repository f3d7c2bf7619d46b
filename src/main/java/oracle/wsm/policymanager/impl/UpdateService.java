/*
 * Creates, updates, deletes, versions and promotes policy and assertion template documents, and
 * manages attachments in two stores. The first store is a subject's usage record, which is changed
 * all or nothing through the inherited attached, check and attach. The second is a resource
 * pattern's policy set document, which is changed per reference and keyed by the canonical
 * pattern. Document writes go through write, which works out each name before writing and re-reads
 * the stored tips afterwards. Lookups by name call read first, so a missing document fails with
 * WSM-02141 before anything changes. Job failures surface as WSM-02142 through the inherited call
 * and run.
 */
package oracle.wsm.policymanager.impl;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.wsm.policy.model.IAssertionTemplate;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policy.model.impl.Policy;
import oracle.wsm.policy.model.impl.PolicyReference;
import oracle.wsm.policy.model.impl.PolicySet;
import oracle.wsm.policy.model.impl.PolicySubject;
import oracle.wsm.policymanager.IPolicySubjectAttachmentResult;
import oracle.wsm.policymanager.IStringUpdateService;
import oracle.wsm.policymanager.IUpdateService;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.bean.AlgorithmProcessorBean;
import oracle.wsm.policymanager.bean.DocumentManagerBean;
import oracle.wsm.policymanager.bean.UsageTrackerBean;
import oracle.wsm.policymanager.internal.IPolicyAttachmentResultStr;
import oracle.wsm.policymanager.internal.IPolicySubjectAttachmentResultStr;

/**
 * Changes to the policy repository. The attachment entries of a policy subject are its usage
 * record; the attachments of a resource pattern are the policy set
 * /policysets/attachments/&lt;URL-encoded canonical pattern&gt;, which applies to the pattern's resource type
 * and attaches to its other terms.
 */
public class UpdateService extends QueryService implements IUpdateService, IStringUpdateService
{
  private static final long serialVersionUID = 1L;
  /**
   * Repository folder of the per-pattern policy sets: each one lives at
   * /policysets/attachments/<encoded pattern>.
   */
  private static final String POLICY_SETS = "policysets";

  /**
   * ADD keeps the current references and appends new ones without duplicates. REMOVE takes
   * references out of the current list. SET starts from an empty list, so only the given
   * references remain.
   */
  private enum Change { ADD, REMOVE, SET }

  public IPolicy createPolicy(IPolicy policy) throws PolicyManagerException
  {
    // The returned policy is parsed from the repository's tip after the write, not from the
    // argument.
    return new Policy(write(POLICIES, policy.toString(), "create"));
  }

  public List<IPolicy> createPolicy(List<IPolicy> polList) throws PolicyManagerException
  {
    // The policies are sent as text, and each stored tip is parsed back in input order.
    return convert(write(POLICIES, convert(polList, Object::toString), "create"), Policy::new);
  }

  public String createPolicyFromString(String policyStr) throws PolicyManagerException
  {
    return write(POLICIES, policyStr, "create");
  }

  public List<String> createPoliciesFromString(List<String> polStrList) throws PolicyManagerException
  {
    return write(POLICIES, polStrList, "create");
  }

  public IPolicy updatePolicy(IPolicy policy) throws PolicyManagerException
  {
    return new Policy(write(POLICIES, policy.toString(), "update"));
  }

  public List<IPolicy> updatePolicies(List<IPolicy> policies) throws PolicyManagerException
  {
    return convert(write(POLICIES, convert(policies, Object::toString), "update"), Policy::new);
  }

  public String updatePolicyFromString(String policyStr) throws PolicyManagerException
  {
    return write(POLICIES, policyStr, "update");
  }

  public List<String> updatePoliciesFromString(List<String> policyStrs) throws PolicyManagerException
  {
    return write(POLICIES, policyStrs, "update");
  }

  public void deletePolicy(IPolicy policy) throws PolicyManagerException
  {
    // delete looks up every name before removing any, so a missing policy fails with WSM-02141 and
    // leaves the repository unchanged.
    delete(POLICIES, Collections.singletonList(policy.getName()));
  }

  public void deletePolicy(String policyName) throws PolicyManagerException
  {
    delete(POLICIES, Collections.singletonList(policyName));
  }

  public void deletePolicyString(String policyStr) throws PolicyManagerException
  {
    // The argument may be the policy's XML text or its name; nameOf reduces it to the name.
    delete(POLICIES, Collections.singletonList(nameOf(policyStr)));
  }

  public void deletePolicies(List<String> polNameList) throws PolicyManagerException
  {
    delete(POLICIES, polNameList);
  }

  public void deleteAllPolicies() throws PolicyManagerException
  {
    deleteAll(POLICIES + "/*");
  }

  public void deletePolicyVersions(String policyName, List<Long> versionNumbers) throws PolicyManagerException
  {
    // The tip is read first, so an unknown policy fails before any version is deleted.
    deleteVersions(POLICIES, policyName, versionNumbers);
  }

  public IPolicy promotePolicyToTip(String policyName, long version) throws PolicyManagerException
  {
    return new Policy(promote(POLICIES, policyName, version));
  }

  public String promotePolicyToTipString(String policyName, long version) throws PolicyManagerException
  {
    return promote(POLICIES, policyName, version);
  }

  public IAssertionTemplate createAssertionTemplate(IAssertionTemplate assertionTemplate)
      throws PolicyManagerException
  {
    // The stored template text is parsed with the Policy class, which the return type requires to
    // be an IAssertionTemplate.
    return new Policy(write(TEMPLATES, assertionTemplate.toString(), "create"));
  }

  public String createAssertionTemplateFromString(String assertionTemplateStr) throws PolicyManagerException
  {
    return write(TEMPLATES, assertionTemplateStr, "create");
  }

  public IAssertionTemplate updateAssertionTemplate(IAssertionTemplate assertionTemplate)
      throws PolicyManagerException
  {
    return new Policy(write(TEMPLATES, assertionTemplate.toString(), "update"));
  }

  public String updateAssertionTemplateFromString(String assertionTemplateStr) throws PolicyManagerException
  {
    return write(TEMPLATES, assertionTemplateStr, "update");
  }

  public void deleteAssertionTemplate(IAssertionTemplate assertionTemplate) throws PolicyManagerException
  {
    delete(TEMPLATES, Collections.singletonList(assertionTemplate.getName()));
  }

  public void deleteAssertionTemplate(String templateName) throws PolicyManagerException
  {
    delete(TEMPLATES, Collections.singletonList(templateName));
  }

  public void deleteAssertionTemplateString(String assertionTemplateStr) throws PolicyManagerException
  {
    delete(TEMPLATES, Collections.singletonList(nameOf(assertionTemplateStr)));
  }

  public void deleteAssertionTemplates(List<String> assertionTemplateNames) throws PolicyManagerException
  {
    delete(TEMPLATES, assertionTemplateNames);
  }

  public void deleteAllAssertionTemplates() throws PolicyManagerException
  {
    deleteAll(TEMPLATES + "/*");
  }

  public void deleteAssertionTemplateVersions(String assertionTemplateName, List<Long> versionNumbers)
      throws PolicyManagerException
  {
    deleteVersions(TEMPLATES, assertionTemplateName, versionNumbers);
  }

  public IAssertionTemplate promoteAssertionTemplateToTip(String assertionTemplateName, long version)
      throws PolicyManagerException
  {
    return new Policy(promote(TEMPLATES, assertionTemplateName, version));
  }

  public String promoteAssertionTemplateToTipString(String assertionTemplateName, long version)
      throws PolicyManagerException
  {
    return promote(TEMPLATES, assertionTemplateName, version);
  }

  public boolean areTransactionsSupported() throws PolicyManagerException
  {
    // A repository failure is reported as WSM-02142 naming "repository".
    return call("repository", this::isTransactionalitySupported);
  }

  public IPolicySubjectAttachmentResult addAttachmentEntries(IPolicySubject polSubject,
      List<IPolicyReference> polRefs) throws PolicyManagerException
  {
    // Adding validates the full resulting entry list against the policy usage rules, while
    // removing (as below) skips every check.
    return change(polSubject.getResourcePattern(), uris(polRefs), Change.ADD, true);
  }

  public IPolicySubjectAttachmentResultStr addAttachmentEntriesAsString(String polSubjectStr,
      List<String> polRefsStr) throws PolicyManagerException
  {
    return change(polSubjectStr, polRefsStr, Change.ADD, true);
  }

  public IPolicySubjectAttachmentResult deleteAttachmentEntries(IPolicySubject polSubject,
      List<IPolicyReference> polRefs) throws PolicyManagerException
  {
    return change(polSubject.getResourcePattern(), uris(polRefs), Change.REMOVE, false);
  }

  public IPolicySubjectAttachmentResultStr deleteAttachmentEntriesForPolSubjectString(String polSubjectStr,
      List<String> polRefsStr) throws PolicyManagerException
  {
    return change(polSubjectStr, polRefsStr, Change.REMOVE, false);
  }

  public IPolicySubjectAttachmentResult updateAttachmentEntries(IPolicySubject polSubject,
      List<IPolicyReference> polRefs) throws PolicyManagerException
  {
    return change(polSubject.getResourcePattern(), uris(polRefs), Change.SET, true);
  }

  public IPolicySubjectAttachmentResult updateAttachmentEntries(IPolicySubject polSubject,
      List<IPolicyReference> polRefs, boolean runPolSubjVal) throws PolicyManagerException
  {
    // runPolSubjVal decides whether check also runs the usage rules after confirming that every
    // policy exists.
    return change(polSubject.getResourcePattern(), uris(polRefs), Change.SET, runPolSubjVal);
  }

  public IPolicySubjectAttachmentResultStr updateAttachmentEntriesForPolSubject(String polSubjectStr,
      List<String> polRefStrs) throws PolicyManagerException
  {
    return change(polSubjectStr, polRefStrs, Change.SET, true);
  }

  public IPolicySubjectAttachmentResultStr updateAttachmentEntriesForPolSubject(String polSubjectStr,
      List<String> polRefStrs, boolean runPolSubjVal) throws PolicyManagerException
  {
    return change(polSubjectStr, polRefStrs, Change.SET, runPolSubjVal);
  }

  public void deleteAttachmentEntries(List<String> policySubject) throws PolicyManagerException
  {
    for (String subject : policySubject) {
      // An empty list makes attach delete each subject's usage record.
      attach(subject, new ArrayList<String>());
    }
  }

  public List<IPolicyAttachmentResultStr> addAttachmentEntriesString(String resourcePattern,
      List<String> polRefStrs) throws PolicyManagerException
  {
    // These resource pattern variants edit the pattern's policy set document and return one result
    // per given URI.
    return change(resourcePattern, polRefStrs, Change.ADD);
  }

  public List<IPolicyAttachmentResultStr> deleteAttachmentEntriesForResourcePattern(String resourcePattern,
      List<String> polRefStrs) throws PolicyManagerException
  {
    return change(resourcePattern, polRefStrs, Change.REMOVE);
  }

  public List<IPolicyAttachmentResultStr> updateAttachmentEntriesForResourcePattern(String resourcePattern,
      List<String> polRefStrs) throws PolicyManagerException
  {
    return change(resourcePattern, polRefStrs, Change.SET);
  }

  public void deleteAttachmentEntries(String resourcePattern) throws PolicyManagerException
  {
    // Deletes the pattern's whole policy set document, found through the same canonical name that
    // change uses.
    deleteAll(POLICY_SETS + "/" + policySetName(resourcePattern));
  }

  public void addAttachmentEntryForPolicyString(String policy, List<String> resourcePatterns)
      throws PolicyManagerException
  {
    changeAll(policy, resourcePatterns, Change.ADD);
  }

  public void removeAttachmentEntryString(String policyStr, List<String> resourcePatterns)
      throws PolicyManagerException
  {
    changeAll(policyStr, resourcePatterns, Change.REMOVE);
  }

  public void deleteAllAttachments() throws PolicyManagerException
  {
    // Policy sets are deleted before the usage records. If the second step fails, the policy sets
    // are already gone.
    deleteAll(POLICY_SETS + "/*");
    run(UsageTrackerBean.KIND, () -> execute(() -> {
      // Drops every usage record of the tracker's kind in one repository call, run through the
      // inherited executor.
      getRepository().deleteRecords(UsageTrackerBean.KIND);
      return null;
    }));
  }

  /** Writes the documents of the type with the mode, and returns what the repository holds then. */
  private List<String> write(String type, List<String> texts, String mode) throws PolicyManagerException
  {
    List<String> names = new ArrayList<String>();
    for (String text : texts) {
      // Each path is worked out before writing, so malformed text fails before anything is stored.
      // Stripping type.length() + 2 characters removes "/type/": "/policies/a/b" becomes "a/b".
      names.add(call(type, () -> DocumentManagerBean.pathOf(type, text)).substring(type.length() + 2));
    }
    // mode is "create" or "update" for documents, and null for the policy sets that change writes.
    run(type, () -> documents.writeDocuments(type, texts, mode));
    // Reading back returns what the repository holds after the write, so any changes the
    // repository made to the text show up in the result.
    return convert(names, name -> read(type, name));
  }

  private String write(String type, String text, String mode) throws PolicyManagerException
  {
    return write(type, Collections.singletonList(text), mode).get(0);
  }

  /** Deletes the documents of the type, once all of them are found. */
  private void delete(String type, List<String> names) throws PolicyManagerException
  {
    // The converted list is discarded: this only checks that every name exists, so any missing one
    // fails the call before anything is deleted.
    convert(names, name -> read(type, name));
    for (String name : names) {
      // The name is passed as a delete expression, so a name containing "*" would match more than
      // one document.
      deleteAll(type + "/" + name);
    }
  }

  /** Deletes the documents that /expression matches. */
  private void deleteAll(String expression) throws PolicyManagerException
  {
    run(expression, () -> documents.deleteDocuments("/" + expression));
  }

  private void deleteVersions(String type, String name, List<Long> versions) throws PolicyManagerException
  {
    // Fails with WSM-02141 if the document has no tip, before any version is touched.
    read(type, name);
    for (long version : versions) {
      run(name, () -> documents.deleteDocumentVersion("/" + type + "/" + name, version));
    }
  }

  private String promote(String type, String name, long version) throws PolicyManagerException
  {
    read(type, name);
    run(name, () -> documents.promoteDocumentToTip("/" + type + "/" + name, version));
    // Returns the new tip, which now holds the promoted version's content.
    return read(type, name);
  }

  /** A conversion of one item. */
  private interface Conversion<F, T>
  {
    T apply(F item) throws PolicyManagerException;
  }

  private static <F, T> List<T> convert(List<F> items, Conversion<F, T> conversion) throws PolicyManagerException
  {
    List<T> converted = new ArrayList<T>();
    for (F item : items) {
      converted.add(conversion.apply(item));
    }
    return converted;
  }

  /** Returns the name of a policy or template given as its XML text; a URI stays as it is. */
  private static String nameOf(String policy) throws PolicyManagerException
  {
    // Text whose first non-blank character is "<" is parsed for its name, and a parse failure is
    // wrapped as WSM-02142. Any other string is taken as the name or URI itself.
    return policy.trim().startsWith("<") ? call("policy", () -> new Policy(policy).getName()) : policy;
  }

  /** Adds or removes one reference; returns why it cannot be removed. */
  private static List<String> apply(List<String> uris, String uri, Change change, String subject)
  {
    // For REMOVE, a URI that is not in the list gives a single WSM-02144 message naming it and the
    // subject. For ADD and SET, a URI already in the list is not added again, so no duplicates
    // arise.
    if (change == Change.REMOVE) {
      return uris.remove(uri) ? new ArrayList<String>() : Collections.singletonList(message("WSM-02144", uri, subject));
    }
    if (!uris.contains(uri)) {
      uris.add(uri);
    }
    return new ArrayList<String>();
  }

  /** Changes a subject's attachment entries, all or none. */
  private Result change(String subject, List<String> uris, Change change, boolean validate)
      throws PolicyManagerException
  {
    // current is the list of policy URIs in the subject's usage record, and it is empty when no
    // record exists.
    List<String> current = attached(subject);
    // next is a fresh copy, so a failed change leaves current untouched for the result.
    List<String> next = new ArrayList<String>(change == Change.SET ? new ArrayList<String>() : current);
    List<String> errors = new ArrayList<String>();
    for (String uri : uris) {
      errors.addAll(apply(next, uri, change, subject));
    }
    if (change != Change.REMOVE) {
      // check covers the whole resulting list, not just the new URIs, so an entry that already
      // refers to a deleted policy makes an ADD fail.
      errors.addAll(check(subject, next, validate));
    }
    // Any error from any URI cancels the whole change: nothing is written to the usage record.
    if (errors.isEmpty()) {
      attach(subject, next);
    }
    // Example: ADD of [b] onto [a] gives [a, b] on success. If b is missing from the repository,
    // the result reports [a] together with b's WSM-02141 message.
    return new Result(subject, errors.isEmpty() ? next : current, errors);
  }

  /** Changes the policy set of a resource pattern by each reference that fits the pattern. */
  private List<IPolicyAttachmentResultStr> change(String pattern, List<String> uris, Change change)
      throws PolicyManagerException
  {
    String name = policySetName(pattern);
    String path = "/" + POLICY_SETS + "/" + name;
    // A pattern with no policy set yet gives null text and starts from an empty reference list.
    String text = call(path, () -> documents.retrieveDocuments(path, null).get(path));
    PolicySet set = text == null ? null : new PolicySet(text);
    List<String> current = set == null ? new ArrayList<String>() : uris(set.getPolicyReferences());
    List<String> next = new ArrayList<String>(change == Change.SET ? new ArrayList<String>() : current);
    List<IPolicyAttachmentResultStr> results = new ArrayList<IPolicyAttachmentResultStr>();
    for (String uri : uris) {
      List<String> errors = change == Change.REMOVE ? apply(next, uri, change, pattern)
        : check(pattern, Collections.singletonList(uri), true);
      // For ADD and SET, a URI that fails check is reported and left out while the other URIs
      // still go through, so unlike a subject change this can partly succeed.
      if (errors.isEmpty()) {
        apply(next, uri, change, pattern);
      }
      results.add(new Result(pattern, Collections.singletonList(uri), errors));
    }
    // A change that removes the last reference deletes the document instead of storing an empty
    // set. When no set existed and nothing fits, nothing is written.
    if (next.isEmpty() && set != null) {
      deleteAll(POLICY_SETS + "/" + name);
    } else if (!next.equals(current)) {
      Map<String, String> terms = call(pattern, () -> algorithms.convertResourcePattern(pattern));
      // The resource type term is removed from the map and becomes the applies-to expression
      // "type()". The terms that remain become the attach-to expression.
      String appliesTo = terms.remove(AlgorithmProcessorBean.RESOURCE_TYPE) + "()";
      // An existing set keeps its other content and only swaps its references. The null mode is
      // passed on to writeDocuments.
      write(POLICY_SETS, (set != null ? set.withReferences(next) : new PolicySet(name, appliesTo,
        call(pattern, () -> algorithms.convertExpression(terms)), next, new ArrayList<IPolicy>())).toString(), null);
    }
    return results;
  }

  /** Returns the name of the policy set of a resource pattern, from its canonical form. */
  private String policySetName(String pattern) throws PolicyManagerException
  {
    // The pattern is converted to its term map and back, giving a canonical form, so equivalent
    // spellings of a pattern share one policy set.
    String canonical = call(pattern, () -> algorithms.convertResourcePattern(algorithms.convertResourcePattern(pattern)));
    return "attachments/" + URLEncoder.encode(canonical, StandardCharsets.UTF_8).replace("*", "%2A");
  }

  /** Changes the policy (its URI or XML text) in the policy set of each resource pattern. */
  private void changeAll(String policy, List<String> resourcePatterns, Change change) throws PolicyManagerException
  {
    List<String> errors = new ArrayList<String>();
    for (String pattern : resourcePatterns) {
      // Each call passes one URI, so each pattern yields exactly one result.
      errors.addAll(change(pattern, Collections.singletonList(nameOf(policy)), change).get(0).getErrors());
    }
    if (!errors.isEmpty()) {
      // All patterns are processed before the errors are raised together, so changes already
      // written for patterns that succeeded stay in place.
      throw new PolicyManagerException("WSM-02142", new Object[] { policy, errors });
    }
  }

  /** The outcome of a change to the attachments of a subject or resource pattern. */
  private static class Result
    implements IPolicySubjectAttachmentResult, IPolicySubjectAttachmentResultStr, IPolicyAttachmentResultStr
  {
    private static final long serialVersionUID = 1L;

    private final String subject;
    private final List<String> references;
    private final List<String> errors;

    Result(String subject, List<String> references, List<String> errors)
    {
      this.subject = subject;
      // The references are copied so that later edits to the caller's list do not change the
      // result. The errors list is kept as given.
      this.references = new ArrayList<String>(references);
      this.errors = errors;
    }

    @Override
    public IPolicySubject getPolicySubject()
    {
      // A new PolicySubject is built on every call.
      return new PolicySubject(subject);
    }

    @Override
    public List<IPolicyReference> getPolicyReferences()
    {
      List<IPolicyReference> policyReferences = new ArrayList<IPolicyReference>();
      // A new PolicyReference list is built on every call from the stored URIs.
      references.forEach(uri -> policyReferences.add(new PolicyReference(uri)));
      return policyReferences;
    }

    @Override
    public String getPolicySubjectStr()
    {
      return subject;
    }

    @Override
    public String getResourcePattern()
    {
      // For pattern results, the stored subject is the resource pattern itself.
      return subject;
    }

    @Override
    public List<String> getPolicyReferenceStrs()
    {
      return references;
    }

    @Override
    public String getPolicyReference()
    {
      // Results from a resource pattern change hold exactly one reference, the URI they report on.
      return references.get(0);
    }

    @Override
    public List<String> getErrors()
    {
      return errors;
    }
  }
}
