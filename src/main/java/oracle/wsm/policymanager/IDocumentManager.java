package oracle.wsm.policymanager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * A set of document-type agnostic APIs for managing the contents of the policy repository.
 * Documents are addressed by path, /&lt;type&gt;/&lt;name&gt;, and found by search expressions:
 * path patterns separated by "|", "*" matching any run of characters.
 */
public interface IDocumentManager extends IRepositoryInfo
{
  /**
   * The expression follows the search syntax described for this interface, so one call can address
   * several documents through "|" or "*".
   */
  void deleteDocuments(String expression) throws IOException, ParseException, URISyntaxException;

  void deleteDocumentVersion(String expression, long version)
    throws IOException, ParseException, IllegalStateException, IllegalArgumentException, URISyntaxException;

  void promoteDocumentToTip(String expression, long version)
    throws IOException, ParseException, IllegalStateException, IllegalArgumentException, URISyntaxException;

  /**
   * A set holds each name once, even when several alternatives of the expression match the same
   * document.
   */
  Set<String> retrieveDocumentNames(String expression) throws IOException, ParseException, IllegalStateException;

  Map<String, String> retrieveDocuments(String expression, Map<String, String> flags)
    throws IOException, ParseException, NumberFormatException, URISyntaxException;

  Map<String, Set<String>> retrieveDocumentVersions(String expression, Map<String, String> flags)
    throws IOException, ParseException, NumberFormatException, URISyntaxException;

  void writeDocuments(Map<String, String> documents, String mode)
    throws IOException, JAXBException, URISyntaxException, RemoteException, ParseException;

  void writeDocuments(String type, List<String> documents, String mode)
    throws IOException, JAXBException, URISyntaxException;
}
