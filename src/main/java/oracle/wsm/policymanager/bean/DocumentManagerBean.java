package oracle.wsm.policymanager.bean;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.NoSuchFileException;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.repository.RepositoryAccessor;
import oracle.wsm.search.SearchExpression;

import org.w3c.dom.Element;

/**
 * The document repository jobs of the policy manager: documents by path, /&lt;type&gt;/&lt;name&gt;,
 * with versions, found by search expressions (see {@link SearchExpression}). The EJB, MBean and
 * REST façades extend it.
 */
public class DocumentManagerBean extends AbstractBean implements IDocumentManager
{
  private static final String CLASSNAME = DocumentManagerBean.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  /** The flag of retrieveDocuments that names the version to read instead of the tip. */
  public static final String VERSION_FLAG = "version";

  public DocumentManagerBean()
  {
    super(CLASSNAME, LOGGER);
  }

  /**
   * Deletes every version of the documents that the expression matches.
   */
  @Override
  public void deleteDocuments(String expression) throws IOException, ParseException, URISyntaxException
  {
    checkPermission("deleteDocuments");
    final Set<String> paths = retrieveDocumentNames(expression);
    execute(() -> {
      for (String path : paths) {
        getRepository().delete(path);
      }
      return null;
    });
  }

  /**
   * Deletes a version of the documents that the expression matches.
   * @throws IllegalArgumentException if no document matches, or one has no such version
   * @throws IllegalStateException if the version is a document's tip
   */
  @Override
  public void deleteDocumentVersion(String expression, final long version)
    throws IOException, ParseException, IllegalStateException, IllegalArgumentException, URISyntaxException
  {
    checkPermission("deleteDocumentVersion");
    final Set<String> paths = matchVersion(expression, version, "delete");
    execute(() -> {
      for (String path : paths) {
        getRepository().deleteVersion(path, version);
      }
      return null;
    });
  }

  /**
   * Makes a version of the documents that the expression matches their tip, by writing it as
   * their next version.
   * @throws IllegalArgumentException if no document matches, or one has no such version
   * @throws IllegalStateException if the version is a document's tip already
   */
  @Override
  public void promoteDocumentToTip(String expression, final long version)
    throws IOException, ParseException, IllegalStateException, IllegalArgumentException, URISyntaxException
  {
    checkPermission("promoteDocumentToTip");
    final Set<String> paths = matchVersion(expression, version, "promote");
    final String creator = getCreator();
    execute(() -> {
      RepositoryAccessor repository = getRepository();
      for (String path : paths) {
        repository.write(path, repository.read(path, version), creator);
      }
      return null;
    });
  }

  private Set<String> matchVersion(String expression, long version, String action)
    throws IOException, ParseException
  {
    final Set<String> paths = retrieveDocumentNames(expression);
    if (paths.isEmpty()) {
      throw new IllegalArgumentException("No document matches " + expression);
    }
    for (String path : paths) {
      long tip = getRepository().getTip(path);
      if (!getRepository().getVersions(path).contains(version)) {
        throw new IllegalArgumentException("Document " + path + " has no version " + version);
      }
      if (tip == version) {
        throw new IllegalStateException("Cannot " + action + " version " + version + " of " + path
                                        + ": it is the tip");
      }
    }
    return paths;
  }

  /**
   * Returns the paths of the documents that the expression matches.
   */
  @Override
  public Set<String> retrieveDocumentNames(String expression) throws IOException, ParseException, IllegalStateException
  {
    checkPermission("retrieveDocumentNames");
    final List<Pattern> patterns = SearchExpression.parse(expression);
    return execute(() -> getRepository().findDocuments(patterns));
  }

  /**
   * Returns the text of the documents that the expression matches, by path: their tip, or the
   * version that flag "version" names (documents without it are left out).
   */
  @Override
  public Map<String, String> retrieveDocuments(String expression, Map<String, String> flags)
    throws IOException, ParseException, NumberFormatException, URISyntaxException
  {
    checkPermission("retrieveDocuments");
    String versionFlag = flags == null ? null : flags.get(VERSION_FLAG);
    final Long version = versionFlag == null ? null : Long.valueOf(versionFlag.trim());
    final Set<String> paths = retrieveDocumentNames(expression);
    return execute(() -> {
      Map<String, String> documents = new TreeMap<String, String>();
      for (String path : paths) {
        String text = getRepository().read(path, version == null ? getRepository().getTip(path) : version);
        if (text != null) {
          documents.put(path, text);
        }
      }
      return documents;
    });
  }

  /**
   * Returns the versions of the documents that the expression matches, by path. No flag is used.
   */
  @Override
  public Map<String, Set<String>> retrieveDocumentVersions(String expression, Map<String, String> flags)
    throws IOException, ParseException, NumberFormatException, URISyntaxException
  {
    checkPermission("retrieveDocumentVersions");
    final Set<String> paths = retrieveDocumentNames(expression);
    return execute(() -> {
      Map<String, Set<String>> versions = new TreeMap<String, Set<String>>();
      for (String path : paths) {
        Set<String> numbers = new TreeSet<String>();
        for (Long version : getRepository().getVersions(path)) {
          numbers.add(String.valueOf(version));
        }
        versions.put(path, numbers);
      }
      return versions;
    });
  }

  /**
   * Writes the documents, keyed by their paths; each path must name the document's own type and
   * name.
   * @throws ParseException if a key is not a document path
   */
  @Override
  public void writeDocuments(Map<String, String> documents, String mode)
    throws IOException, JAXBException, URISyntaxException, ParseException
  {
    checkPermission("writeDocuments");
    Map<String, String> checked = new LinkedHashMap<String, String>();
    for (Map.Entry<String, String> document : documents.entrySet()) {
      String key = document.getKey();
      SearchExpression.parse(key);
      String path = pathOf(key.substring(1, key.indexOf('/', 1)), document.getValue());
      if (!path.equals(key)) {
        throw new URISyntaxException(key, "The document's path is " + path);
      }
      checked.put(path, document.getValue());
    }
    write(checked, mode);
  }

  /**
   * Writes the documents of a type.
   * @param type  policies, assertiontemplates or policysets
   * @param mode  create (must not exist), update (must exist), null or overwrite (either)
   * @throws java.nio.file.FileAlreadyExistsException or java.nio.file.NoSuchFileException for a
   *         document that the mode does not allow; no document is written then
   * @throws JAXBException if a document is not well-formed or not of the type
   * @throws URISyntaxException if a document's name is not a relative URI
   */
  @Override
  public void writeDocuments(String type, List<String> documents, String mode)
    throws IOException, JAXBException, URISyntaxException
  {
    checkPermission("writeDocuments");
    Map<String, String> checked = new LinkedHashMap<String, String>();
    for (String document : documents) {
      checked.put(pathOf(type, document), document);
    }
    write(checked, mode);
  }

  private void write(final Map<String, String> documents, String mode) throws IOException
  {
    final boolean create = "create".equals(mode);
    final boolean update = "update".equals(mode);
    if (!create && !update && mode != null && !"overwrite".equals(mode)) {
      throw new IllegalArgumentException("Unknown write mode " + mode);
    }
    final String creator = getCreator();
    execute(() -> {
      RepositoryAccessor repository = getRepository();
      for (String path : documents.keySet()) {
        boolean exists = repository.getTip(path) > 0;
        if (create && exists) {
          throw new FileAlreadyExistsException(path, null, "The document exists; write mode is create");
        }
        if (update && !exists) {
          throw new NoSuchFileException(path, null, "The document does not exist; write mode is update");
        }
      }
      for (Map.Entry<String, String> document : documents.entrySet()) {
        repository.write(document.getKey(), document.getValue(), creator);
      }
      return null;
    });
  }

  /**
   * Returns the path of a document of the type, /&lt;type&gt;/&lt;name&gt;.
   * @throws JAXBException if the document is not well-formed, not of the type, or has no name
   * @throws URISyntaxException if its name is not a relative URI
   */
  public static String pathOf(String type, String document) throws JAXBException, URISyntaxException
  {
    if (!SearchExpression.TYPES.contains(type)) {
      throw new IllegalArgumentException("Unknown document type " + type + "; types are " + SearchExpression.TYPES);
    }
    Element root = parseDocument(document);
    boolean policySet = "policysets".equals(type);
    if (!(policySet ? SCA_NS : WSP_NS).equals(root.getNamespaceURI())
        || !(policySet ? "PolicySet" : "Policy").equals(root.getLocalName())) {
      throw new JAXBException("A document of type " + type + " must be a " + (policySet ? "sca:PolicySet" : "wsp:Policy"));
    }
    String name = root.getAttribute(policySet ? "name" : "Name");
    if (name.isEmpty()) {
      throw new JAXBException("The document has no name");
    }
    if (new URI(name).isAbsolute() || name.startsWith("/")) {
      throw new URISyntaxException(name, "The document name must be a relative URI");
    }
    return "/" + type + "/" + name;
  }
}
