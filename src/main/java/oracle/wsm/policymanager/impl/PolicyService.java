/*
 * Checks client policy references against a WSDL document, and lists the client policies that fit
 * a WSDL service port, grouped by category. Every lookup ends in compatible, which asks the
 * inherited algorithms processor for the policy URIs that fit one service and port. The overloads
 * that take a Definition or an IPolicySubject first turn their input into strings (WSDL text,
 * resource pattern, URIs) and delegate. The AsString variants run the same lookups and keep each
 * policy's toString text.
 */
package oracle.wsm.policymanager.impl;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policy.model.impl.Policy;
import oracle.wsm.policyimport.compatibility.IPolicyCompatibilityResult;
import oracle.wsm.policyimport.compatibility.PolicyCompatibilityResult;
import oracle.wsm.policymanager.IPolicyService;
import oracle.wsm.policymanager.IStringPolicyService;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.bean.AbstractBean;
import oracle.wsm.policymanager.bean.AlgorithmProcessorBean;

/**
 * Policy compatibility with WSDL documents: a client policy fits the service policies that a
 * WSDL names when the algorithm processor finds it compatible with them.
 */
public class PolicyService extends QueryService implements IPolicyService, IStringPolicyService
{
  private static final long serialVersionUID = 1L;

  public IPolicyCompatibilityResult checkCompatibility(String wsdlDefinition, IPolicySubject polSubject,
      List<IPolicyReference> polRefs) throws PolicyManagerException
  {
    return checkCompatibilityString(wsdlDefinition, polSubject.getResourcePattern(), uris(polRefs));
  }

  public IPolicyCompatibilityResult checkCompatibilityString(String wsdlDefinition, String polSubjectStr,
      List<String> polRefStrs) throws PolicyManagerException
  {
    // Each referenced policy is read before anything else, so a reference that read throws on ends
    // the check before the WSDL is parsed.
    for (String uri : polRefStrs) {
      read(POLICIES, uri);
    }
    List<String> messages = check(polSubjectStr, polRefStrs, true);
    Map<String, String> terms = call(polSubjectStr, () -> algorithms.convertResourcePattern(polSubjectStr));
    // The WSDL is parsed and matched only when the subject's resource-type term is "ws-client";
    // for any other subject the result holds just the messages from check.
    if ("ws-client".equals(terms.get(AlgorithmProcessorBean.RESOURCE_TYPE))) {
      Definition definition = call("WSDL", () -> {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        // Verbose output and import following are off, and the base URI is null, so only the given
        // text is read.
        reader.setFeature("javax.wsdl.verbose", false);
        reader.setFeature("javax.wsdl.importDocuments", false);
        return reader.readWSDL((String)null, AbstractBean.parseDocument(wsdlDefinition));
      });
      // Gathers the union of fitting URIs over every port of every service, so a reference counts
      // as fitting if any one port accepts it.
      Set<String> fitting = new HashSet<String>();
      for (Object service : definition.getServices().values()) {
        for (Object port : ((Service)service).getPorts().keySet()) {
          fitting.addAll(compatible(wsdlDefinition, ((Service)service).getQName(), (String)port));
        }
      }
      // Example: references [A, B] with fitting {A} add one WSM-02143 message, for B.
      for (String uri : polRefStrs) {
        if (!fitting.contains(uri)) {
          messages.add(message("WSM-02143", uri));
        }
      }
    }
    return new PolicyCompatibilityResult(messages);
  }

  public Map<String, List<IPolicy>> getCompatibleClientPolicies(Definition def, QName serviceName, String portName)
      throws PolicyManagerException
  {
    StringWriter wsdl = new StringWriter();
    // The Definition is written back to WSDL text so that both overloads share the string-based
    // lookup.
    run("WSDL", () -> WSDLFactory.newInstance().newWSDLWriter().writeWSDL(def, wsdl));
    return getCompatibleClientPolicies(wsdl.toString(), serviceName, portName);
  }

  public Map<String, List<IPolicy>> getCompatibleClientPolicies(String wsdlDefinition, QName serviceName,
      String portName) throws PolicyManagerException
  {
    // Uses a TreeMap so categories come out sorted; within a category, policies keep the order
    // compatible returned.
    Map<String, List<IPolicy>> byCategory = new TreeMap<String, List<IPolicy>>();
    for (String uri : compatible(wsdlDefinition, serviceName, portName)) {
      Policy policy = new Policy(read(POLICIES, uri));
      byCategory.computeIfAbsent(policy.getCategory(), category -> new ArrayList<IPolicy>()).add(policy);
    }
    return byCategory;
  }

  public List<IPolicy> getCompatibleClientPolicies(String wsdlDefinition, QName serviceName, String portName,
      String category) throws PolicyManagerException
  {
    List<IPolicy> policies = getCompatibleClientPolicies(wsdlDefinition, serviceName, portName).get(category);
    // An absent category gives a new empty list rather than null.
    return policies == null ? new ArrayList<IPolicy>() : policies;
  }

  public Map<String, List<String>> getCompatibleClientPoliciesAsString(Definition def, QName serviceName,
      String portName) throws PolicyManagerException
  {
    return strings(getCompatibleClientPolicies(def, serviceName, portName));
  }

  public Map<String, List<String>> getCompatibleClientPoliciesAsString(String wsdlDefinition, QName serviceName,
      String portName) throws PolicyManagerException
  {
    return strings(getCompatibleClientPolicies(wsdlDefinition, serviceName, portName));
  }

  public List<String> getCompatibleClientPoliciesAsString(String wsdlDefinition, QName serviceName,
      String portName, String category) throws PolicyManagerException
  {
    return strings(getCompatibleClientPolicies(wsdlDefinition, serviceName, portName, category));
  }

  private List<String> compatible(String wsdl, QName serviceName, String portName) throws PolicyManagerException
  {
    // QName.toString gives "{namespace}localPart", or just the local part when there is no
    // namespace.
    return call("WSDL", () -> algorithms.retrieveCompatibleClientPolicies(wsdl, serviceName.toString(), portName));
  }

  private static Map<String, List<String>> strings(Map<String, List<IPolicy>> policies)
  {
    // Uses a LinkedHashMap so the sorted category order of the input map is kept.
    Map<String, List<String>> strings = new LinkedHashMap<String, List<String>>();
    for (Map.Entry<String, List<IPolicy>> entry : policies.entrySet()) {
      strings.put(entry.getKey(), strings(entry.getValue()));
    }
    return strings;
  }

  private static List<String> strings(List<IPolicy> policies)
  {
    List<String> strings = new ArrayList<String>();
    for (IPolicy policy : policies) {
      strings.add(policy.toString());
    }
    return strings;
  }
}
