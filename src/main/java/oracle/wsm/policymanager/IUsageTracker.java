/*
 * Declares how usage is recorded and looked up both ways: from a subject to the documents it uses,
 * and from a document to the subjects that use it. As an IRepositoryInfo, it also reports the
 * repository's last write time and whether it supports transactions and versioning.
 */
package oracle.wsm.policymanager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * A set of APIs for tracking the documents that are being used by a resource and the intents
 * that are being satisfied.
 */
public interface IUsageTracker extends IRepositoryInfo
{
  void recordUsage(String document, String expression) throws IOException, ParseException, URISyntaxException;

  void recordUsage(String policySubject, String expression, Set<QName> intents)
    throws IOException, ParseException, URISyntaxException;

  void recordUsage(String policySubject, Map<String, String> expressionMap, Set<QName> intents)
    throws IOException, ParseException, URISyntaxException;

  String retrieveDocumentsUsed(Map<String, String> policySubject) throws IOException;

  Map<String, String> retrieveDocumentsUsedMap(Map<String, String> policySubject) throws IOException;

  /**
   * Each subject comes back as a term-to-value map, the map form of a resource pattern.
   */
  Set<Map<String, String>> retrieveDocumentUsage(String document)
    throws IOException, ParseException, URISyntaxException;

  Map<Map<String, String>, String> retrieveDocumentUsageMap(String document)
    throws IOException, ParseException, URISyntaxException;
}
