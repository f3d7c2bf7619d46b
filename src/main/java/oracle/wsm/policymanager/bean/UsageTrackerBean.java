package oracle.wsm.policymanager.bean;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;
import javax.xml.namespace.QName;
import oracle.wsm.policymanager.IUsageTracker;
import oracle.wsm.search.SearchExpression;

/**
 * The usage tracking jobs of the policy manager, over the policy repository; the EJB and MBean
 * façades extend it.
 * <p>
 * Each subject has at most one repository record of kind {@link #KIND}, keyed by its resource-pattern
 * string ({@link #subjectKey}), with the properties {@code subject} (that string), {@code documents}
 * (the expressions used, joined by "|"), {@code document.<expression>} (the value of each expression
 * when recorded from an expression map) and {@code intents} (QName strings joined by ","). Recording
 * replaces the record. The public {@code readUsage}, {@code writeUsage} and {@code deleteUsage}
 * work on one subject's record for other beans. An empty expression records no documents.
 */
public class UsageTrackerBean extends AbstractBean implements IUsageTracker
{
  /** The kind of the usage records. */
  public static final String KIND = "usage";

  /** The only term of the subject map of a using document, whose key is the document's path. */
  public static final String DOCUMENT_TERM = "document";

  private static final String RESOURCE_TYPE = "resource-type";
  private static final String VALUE = "document.";
  private static final Comparator<String> TERM_ORDER =
    Comparator.comparing((String term) -> !RESOURCE_TYPE.equals(term)).thenComparing(Comparator.naturalOrder());

  /**
   * Records the expression as the documents that the document (a path /type/name, the subject)
   * uses.
   */
  @Override
  public void recordUsage(String document, String expression) throws IOException, ParseException, URISyntaxException
  {
    checkPath(document);
    store(document, expression, null, null);
  }

  /**
   * Records the expression as the documents that the subject (a resource-pattern string) uses.
   * @throws ParseException for a subject without resource-type or a bad expression
   */
  @Override
  public void recordUsage(String policySubject, String expression, Set<QName> intents) throws IOException, ParseException, URISyntaxException
  {
    store(subjectKey(subjectMap(policySubject)), expression, null, intents);
  }

  /**
   * Records the expressions of the map, each with its value, as the documents that the subject uses.
   */
  @Override
  public void recordUsage(String policySubject, Map<String, String> expressionMap, Set<QName> intents) throws IOException, ParseException, URISyntaxException
  {
    writeUsage(policySubject, expressionMap, intents);
  }

  /**
   * Returns the expression that the subject uses, or null if it has no record.
   */
  @Override
  public String retrieveDocumentsUsed(Map<String, String> policySubject) throws IOException
  {
    Properties record = readRecord(subjectKey(policySubject));
    return record == null ? null : record.getProperty("documents");
  }

  /**
   * Returns the expressions that the subject uses, each with its value (an expression recorded
   * plainly is its own value); empty if it has no record.
   */
  @Override
  public Map<String, String> retrieveDocumentsUsedMap(Map<String, String> policySubject) throws IOException
  {
    return documentsOf(readRecord(subjectKey(policySubject)));
  }

  /**
   * Returns the subjects (as maps) whose recorded expressions match the document path.
   */
  @Override
  public Set<Map<String, String>> retrieveDocumentUsage(String document) throws IOException, ParseException, URISyntaxException
  {
    return new HashSet<Map<String, String>>(retrieveDocumentUsageMap(document).keySet());
  }

  /**
   * Returns, for each subject whose recorded expressions match the document path, the value of
   * the first matching expression (as retrieveDocumentsUsedMap gives it).
   */
  @Override
  public Map<Map<String, String>, String> retrieveDocumentUsageMap(String document) throws IOException, ParseException, URISyntaxException
  {
    new URI(document);
    Map<Map<String, String>, String> usage = new LinkedHashMap<Map<String, String>, String>();
    for (Properties record : execute(() -> getRepository().readRecords(KIND)).values()) {
      for (Map.Entry<String, String> used : documentsOf(record).entrySet()) {
        if (matches(used.getKey(), document)) {
          usage.put(subjectMap(record.getProperty("subject")), used.getValue());
          break;
        }
      }
    }
    return usage;
  }

  /**
   * Writes (replaces) the record of the subject: the expressions it uses with their values (null
   * stored as ""), and its intents.
   */
  public void writeUsage(String subject, Map<String, String> expressionMap, Set<QName> intents) throws IOException, ParseException
  {
    Map<String, String> values = new LinkedHashMap<String, String>();
    StringBuilder documents = new StringBuilder();
    for (Map.Entry<String, String> used : expressionMap.entrySet()) {
      if (used.getKey() != null && !used.getKey().trim().isEmpty()) {
        values.put(used.getKey(), used.getValue() == null ? "" : used.getValue());
        documents.append(documents.length() == 0 ? "" : "|").append(used.getKey());
      }
    }
    store(subjectKey(subjectMap(subject)), documents.toString(), values, intents);
  }

  /**
   * Returns the expressions that the subject uses with their values, or null if it has no record.
   */
  public Map<String, String> readUsage(String subject) throws IOException, ParseException
  {
    Properties record = readRecord(subjectKey(subjectMap(subject)));
    return record == null ? null : documentsOf(record);
  }

  /**
   * Deletes the record of the subject.
   */
  public void deleteUsage(String subject) throws IOException, ParseException
  {
    String key = subjectKey(subjectMap(subject));
    execute(() -> {
      getRepository().writeRecord(KIND, key, null);
      return null;
    });
  }

  /**
   * Returns the resource-pattern string of a subject map: resource-type first, then the other
   * terms in alphabetical order; for {document=path}, the path.
   */
  public static String subjectKey(Map<String, String> subject)
  {
    if (subject.size() == 1 && subject.containsKey(DOCUMENT_TERM)) {
      return subject.get(DOCUMENT_TERM);
    }
    Map<String, String> terms = new TreeMap<String, String>(TERM_ORDER);
    terms.putAll(subject);
    StringBuilder key = new StringBuilder();
    for (Map.Entry<String, String> term : terms.entrySet()) {
      key.append(key.length() == 0 ? "" : ",").append(term.getKey()).append('=').append(term.getValue());
    }
    return key.toString();
  }

  /**
   * Returns the map of a subject: its term=value pairs, or {document=path} for a document path.
   * @throws ParseException for a pair without "=" (at its offset) or no resource-type term
   */
  public static Map<String, String> subjectMap(String subject) throws ParseException
  {
    Map<String, String> terms = new LinkedHashMap<String, String>();
    if (subject != null && subject.startsWith("/")) {
      terms.put(DOCUMENT_TERM, subject);
      return terms;
    }
    int offset = 0;
    for (String pair : String.valueOf(subject).split(",", -1)) {
      int equals = pair.indexOf('=');
      if (equals <= 0) {
        throw new ParseException("Not a term=value pair: \"" + pair + "\"", offset);
      }
      terms.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
      offset += pair.length() + 1;
    }
    if (!terms.containsKey(RESOURCE_TYPE)) {
      throw new ParseException("No " + RESOURCE_TYPE + " term in \"" + subject + "\"", 0);
    }
    return terms;
  }

  private void store(String key, String documents, Map<String, String> values, Set<QName> intents) throws IOException, ParseException
  {
    Properties record = new Properties();
    record.setProperty("subject", key);
    record.setProperty("documents", documents == null ? "" : documents.trim());
    if (values == null) {
      SearchExpression.parse(documents);
    } else {
      for (Map.Entry<String, String> value : values.entrySet()) {
        SearchExpression.parse(value.getKey());
        record.setProperty(VALUE + value.getKey(), value.getValue());
      }
    }
    StringBuilder names = new StringBuilder();
    for (QName intent : intents == null ? new HashSet<QName>() : intents) {
      names.append(names.length() == 0 ? "" : ",").append(intent);
    }
    record.setProperty("intents", names.toString());
    execute(() -> {
      getRepository().writeRecord(KIND, key, record);
      return null;
    });
  }

  private Properties readRecord(String key) throws IOException
  {
    return execute(() -> getRepository().readRecord(KIND, key));
  }

  private static Map<String, String> documentsOf(Properties record)
  {
    Map<String, String> documents = new LinkedHashMap<String, String>();
    if (record == null) {
      return documents;
    }
    for (String name : new TreeSet<String>(record.stringPropertyNames())) {
      if (name.startsWith(VALUE)) {
        documents.put(name.substring(VALUE.length()), record.getProperty(name));
      }
    }
    String plain = record.getProperty("documents", "");
    if (documents.isEmpty() && !plain.isEmpty()) {
      documents.put(plain, plain);
    }
    return documents;
  }

  private static boolean matches(String expression, String document) throws ParseException
  {
    for (Pattern pattern : SearchExpression.parse(expression)) {
      if (pattern.matcher(document).matches()) {
        return true;
      }
    }
    return false;
  }

  private static void checkPath(String document) throws ParseException, URISyntaxException
  {
    new URI(document);
    if (document.isEmpty()) {
      throw new URISyntaxException(document, "Not a document path");
    }
    SearchExpression.parse(document);
  }
}
