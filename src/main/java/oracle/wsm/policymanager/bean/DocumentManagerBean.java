package oracle.wsm.policymanager.bean;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.bind.JAXBException;
import oracle.wsm.policymanager.IDocumentManager;

/**
 * The document repository jobs of the policy manager, over the policy repository; the EJB, MBean and
 * REST façades extend it.
 */
public class DocumentManagerBean extends AbstractBean implements IDocumentManager
{
  @Override
  public void deleteDocuments(String expression) throws IOException, ParseException, URISyntaxException
  {
    throw new UnsupportedOperationException("document repository jobs");
  }

  @Override
  public void deleteDocumentVersion(String expression, long version) throws IOException, ParseException, IllegalStateException, IllegalArgumentException, URISyntaxException
  {
    throw new UnsupportedOperationException("document repository jobs");
  }

  @Override
  public void promoteDocumentToTip(String expression, long version) throws IOException, ParseException, IllegalStateException, IllegalArgumentException, URISyntaxException
  {
    throw new UnsupportedOperationException("document repository jobs");
  }

  @Override
  public Set<String> retrieveDocumentNames(String expression) throws IOException, ParseException, IllegalStateException
  {
    throw new UnsupportedOperationException("document repository jobs");
  }

  @Override
  public Map<String, String> retrieveDocuments(String expression, Map<String, String> flags) throws IOException, ParseException, NumberFormatException, URISyntaxException
  {
    throw new UnsupportedOperationException("document repository jobs");
  }

  @Override
  public Map<String, Set<String>> retrieveDocumentVersions(String expression, Map<String, String> flags) throws IOException, ParseException, NumberFormatException, URISyntaxException
  {
    throw new UnsupportedOperationException("document repository jobs");
  }

  @Override
  public void writeDocuments(Map<String, String> documents, String mode) throws IOException, JAXBException, URISyntaxException, RemoteException, ParseException
  {
    throw new UnsupportedOperationException("document repository jobs");
  }

  @Override
  public void writeDocuments(String type, List<String> documents, String mode) throws IOException, JAXBException, URISyntaxException
  {
    throw new UnsupportedOperationException("document repository jobs");
  }
}
