package oracle.wsm.policymanager.bean;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Map;
import java.util.Set;
import javax.xml.namespace.QName;
import oracle.wsm.policymanager.IUsageTracker;

/**
 * The usage tracking jobs of the policy manager, over the policy repository; the EJB, MBean and
 * REST façades extend it.
 */
public class UsageTrackerBean extends AbstractBean implements IUsageTracker
{
  @Override
  public void recordUsage(String document, String expression) throws IOException, ParseException, URISyntaxException
  {
    throw new UnsupportedOperationException("usage tracking jobs");
  }

  @Override
  public void recordUsage(String policySubject, String expression, Set<QName> intents) throws IOException, ParseException, URISyntaxException
  {
    throw new UnsupportedOperationException("usage tracking jobs");
  }

  @Override
  public void recordUsage(String policySubject, Map<String, String> expressionMap, Set<QName> intents) throws IOException, ParseException, URISyntaxException
  {
    throw new UnsupportedOperationException("usage tracking jobs");
  }

  @Override
  public String retrieveDocumentsUsed(Map<String, String> policySubject) throws IOException
  {
    throw new UnsupportedOperationException("usage tracking jobs");
  }

  @Override
  public Map<String, String> retrieveDocumentsUsedMap(Map<String, String> policySubject) throws IOException
  {
    throw new UnsupportedOperationException("usage tracking jobs");
  }

  @Override
  public Set<Map<String, String>> retrieveDocumentUsage(String document) throws IOException, ParseException, URISyntaxException
  {
    throw new UnsupportedOperationException("usage tracking jobs");
  }

  @Override
  public Map<Map<String, String>, String> retrieveDocumentUsageMap(String document) throws IOException, ParseException, URISyntaxException
  {
    throw new UnsupportedOperationException("usage tracking jobs");
  }
}
