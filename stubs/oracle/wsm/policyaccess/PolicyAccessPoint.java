/*
 * Stand-in for the maker's policy access library (oracle.wsm.policyaccess), not available outside its product:
 * the policy sets of subjects, read from the repository. A subject's policy set holds the tips of
 * the policies it references that are in the repository; a subject that references none of them
 * has no policy set. The set is valid when each policy is a wsp:Policy named by its URI that
 * attaches to the subject's kind (orawsp:attachTo "service" for ws-service, "client" for ws-client).
 */
package oracle.wsm.policyaccess;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.wsm.constraint.RuntimeContext;
import oracle.wsm.policy.metadata.ISubjectMetadata;
import oracle.wsm.policy.metadata.SimpleSubjectMetadata;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.validation.IValidationError;
import oracle.wsm.repository.RepositoryAccessor;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class PolicyAccessPoint
{
  private static final String WSP_NS = "http://www.w3.org/ns/ws-policy";
  private static final String ORAWSP_NS = "http://schemas.oracle.com/ws/2006/01/policy";

  private final RepositoryAccessor accessor;

  public PolicyAccessPoint(RepositoryAccessor accessor)
  {
    this.accessor = accessor;
  }

  /**
   * Returns the policy sets of the subjects (SimpleSubjectMetadata) that have one.
   */
  public Map<ISubjectMetadata, IPolicySet> retrievePolicySets(List<ISubjectMetadata> subjects)
  {
    Map<ISubjectMetadata, IPolicySet> sets = new HashMap<ISubjectMetadata, IPolicySet>();
    for (ISubjectMetadata subject : subjects) {
      SimpleSubjectMetadata metadata = (SimpleSubjectMetadata)subject;
      Map<String, String> policies = new LinkedHashMap<String, String>();
      try {
        for (IPolicyReference reference : metadata.getReferences()) {
          String path = "/policies/" + reference.getURI();
          long tip = accessor.getTip(path);
          if (tip > 0) {
            policies.put(reference.getURI(), accessor.read(path, tip));
          }
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      if (!policies.isEmpty()) {
        String pattern = metadata.getResourcePattern().getResourcePattern();
        String kind = pattern.contains("resource-type=ws-client") ? "client" : "service";
        sets.put(subject, context -> validate(policies, kind));
      }
    }
    return sets;
  }

  private static List<IValidationError> validate(Map<String, String> policies, String kind)
  {
    List<IValidationError> errors = new ArrayList<IValidationError>();
    for (Map.Entry<String, String> policy : policies.entrySet()) {
      String uri = policy.getKey();
      Element root;
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(policy.getValue())))
                      .getDocumentElement();
      } catch (Exception e) {
        errors.add(error("INVALID_DOCUMENT", "Not well-formed: " + e.getMessage(), uri));
        continue;
      }
      if (!WSP_NS.equals(root.getNamespaceURI()) || !"Policy".equals(root.getLocalName())) {
        errors.add(error("NOT_A_POLICY", "The root is not wsp:Policy", uri));
      } else if (!uri.equals(root.getAttribute("Name"))) {
        errors.add(error("WRONG_NAME", "Name is \"" + root.getAttribute("Name") + "\"", uri));
      } else if (!kind.equals(root.getAttributeNS(ORAWSP_NS, "attachTo"))) {
        errors.add(error("WRONG_ATTACHMENT", "The policy does not attach to a " + kind, uri));
      }
    }
    return errors;
  }

  private static IValidationError error(String code, String message, String context)
  {
    return new IValidationError()
    {
      public String getErrorCode()
      {
        return code;
      }

      public String getErrorMessage()
      {
        return message;
      }

      public String getErrorContext()
      {
        return context;
      }
    };
  }
}
