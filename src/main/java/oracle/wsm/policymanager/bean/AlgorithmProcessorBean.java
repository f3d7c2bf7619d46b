package oracle.wsm.policymanager.bean;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.wsm.policymanager.IAlgorithmProcessor;

/**
 * The algorithm processor jobs of the policy manager, over the policy repository; the EJB, MBean and
 * REST façades extend it.
 */
public class AlgorithmProcessorBean extends AbstractBean implements IAlgorithmProcessor
{
  @Override
  public Map<String, String> calculateEffectivePolicies(Map<String, String> policySubject, List<String> directAttachments) throws IOException, URISyntaxException
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Map<String, String> calculateEffectivePolicies(String policySubject, List<String> directAttachments) throws IOException, URISyntaxException
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Map<String, String> calculateEffectivePolicies(String policySubject, Map<String, Map<String, String>> directAttachments) throws IOException, URISyntaxException
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public String convertExpression(Map<String, String> functions)
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Map<String, String> convertExpression(String expression)
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public String convertResourcePattern(Map<String, String> terms)
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Map<String, String> convertResourcePattern(String resourcePattern)
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public List<String> retrieveCompatibleClientPolicies(String wsdlDefinition, String serviceQNameAsString, String portName) throws IOException
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Map<String, String> retrieveResourcePatternTermDescriptions()
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Map<String, String> retrieveResourceTypeAppliesToExpressions()
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Map<String, String> retrieveResourceTypeDescriptions(boolean externalOnly)
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Map<String, String> retrieveResourceTypePolicyExpressions()
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Map<String, String> retrieveResourceTypeTerms(boolean externalOnly)
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Set<String> retrieveSupportedCategories(String resourcePattern)
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public List<String> validateDocument(String document) throws IOException
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Map<String, List<String>> validatePolicyUsages(Map<String, List<String>> policySubjectsToValidate) throws IOException
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }

  @Override
  public Map<String, String> retrievePolicyConfigOverrides(String context, String policyURI) throws IOException
  {
    throw new UnsupportedOperationException("algorithm processor jobs");
  }
}
