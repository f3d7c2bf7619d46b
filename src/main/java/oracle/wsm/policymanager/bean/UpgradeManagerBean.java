package oracle.wsm.policymanager.bean;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import oracle.wsm.policymanager.IUpgradeManager;
import oracle.wsm.repository.RepositoryAccessor;
import oracle.wsm.search.SearchExpression;

/**
 * The repository upgrade jobs of the policy manager, over the policy repository; the EJB and MBean
 * façades extend it.
 * <p>
 * The predefined documents ship as resources under {@value #SEED_RESOURCES}: the file {@code index}
 * lists their paths, one a line, and each path /type/name is the resource {@code <path>.xml}. The
 * seed mark is the repository record of kind and key "seed", with its label and who wrote it.
 */
public class UpgradeManagerBean extends AbstractBean implements IUpgradeManager
{
  /** Where the predefined documents ship. */
  public static final String SEED_RESOURCES = "/oracle/wsm/policymanager/seed";

  /** The label that seeding, upgrading and resetting mark the repository with. */
  public static final String SEED_LABEL = "wsm-pm predefined documents 1";

  private static final String SEED = "seed";

  /**
   * Returns whether the repository carries a seed mark.
   */
  @Override
  public boolean isSeeded() throws IOException
  {
    // Only the presence of the record counts; its label is not compared, so a mark with any label,
    // even an empty one, reports seeded.
    return execute(() -> getRepository().readRecord(SEED, SEED) != null);
  }

  /**
   * Marks the repository as seeded with the label.
   * @return false if it was already marked with this label, else true
   */
  @Override
  public boolean markAsSeeded(String label) throws IOException
  {
    checkPermission("markAsSeeded");
    String creator = getCreator();
    // A null label is stored as the empty string, so mark() never compares against null.
    return execute(() -> mark(getRepository(), label == null ? "" : label, creator));
  }

  /**
   * Deletes every document (with deletePartition also the seed mark and the usage records), then
   * seeds the repository.
   * @return per document path: "deleted" for a document removed, "created" for a predefined one
   */
  @Override
  public Map<String, String> resetWSMPolicyRepository(boolean deletePartition) throws IOException, URISyntaxException
  {
    checkPermission("resetWSMPolicyRepository");
    String creator = getCreator();
    return execute(() -> {
      RepositoryAccessor repository = getRepository();
      Map<String, String> done = new LinkedHashMap<String, String>();
      // The null expression stands for every document here.
      for (String path : repository.findDocuments(SearchExpression.parse(null))) {
        repository.delete(path);
        done.put(path, "deleted");
      }
      // Without deletePartition the old seed mark stays, and install replaces it only if its label
      // differs from SEED_LABEL.
      if (deletePartition) {
        repository.deleteRecords(UsageTrackerBean.KIND);
        repository.deleteRecords(SEED);
      }
      // Every document is gone by now, so each predefined path reports "created". A LinkedHashMap
      // keeps the position of a key that was already put, so a path that was deleted and then
      // recreated stays where "deleted" first put it.
      done.putAll(install(repository, false, creator));
      return done;
    });
  }

  /**
   * Writes the predefined documents that the repository lacks, and marks it as seeded.
   */
  @Override
  public void seedWSMPolicyRepository() throws IOException, URISyntaxException
  {
    checkPermission("seedWSMPolicyRepository");
    String creator = getCreator();
    // The result is discarded, and existing documents stay as they are even if they differ from
    // the shipped ones.
    execute(() -> install(getRepository(), false, creator));
  }

  /**
   * Writes a new version of each predefined document whose tip differs from the shipped one, and
   * the missing ones, and marks the repository as seeded; other documents stay.
   * @return per predefined document path: "created", "upgraded" or "unchanged"
   */
  @Override
  public Map<String, String> upgradeWSMPolicyRepository() throws IOException, URISyntaxException
  {
    checkPermission("upgradeWSMPolicyRepository");
    String creator = getCreator();
    return execute(() -> install(getRepository(), true, creator));
  }

  private static Map<String, String> install(RepositoryAccessor repository, boolean upgrade, String creator) throws IOException
  {
    Map<String, String> done = new LinkedHashMap<String, String>();
    // Paths are split on "\n" and then trimmed, so a "\r" at the end of a CRLF line is dropped,
    // and blank lines are skipped.
    for (String path : resource("index").split("\n")) {
      path = path.trim();
      if (path.isEmpty()) {
        continue;
      }
      // The leading slash is cut because resource() adds its own: "/policies/x" is read from
      // SEED_RESOURCES + "/policies/x.xml". A path without a leading slash would lose its first
      // character.
      String text = resource(path.substring(1) + ".xml");
      long tip = repository.getTip(path);
      if (tip < 0) {
        repository.write(path, text, creator);
        done.put(path, "created");
      } else if (upgrade && !text.equals(repository.read(path, tip))) {
        repository.write(path, text, creator);
        done.put(path, "upgraded");
      } else {
        done.put(path, "unchanged");
      }
    }
    // The mark is written even when every document is unchanged; mark() skips the write only if
    // the label is already SEED_LABEL.
    mark(repository, SEED_LABEL, creator);
    return done;
  }

  private static boolean mark(RepositoryAccessor repository, String label, String creator) throws IOException
  {
    Properties mark = repository.readRecord(SEED, SEED);
    // The same label means nothing is written. A different label replaces the whole record, so
    // properties other than label and creator are dropped.
    if (mark != null && label.equals(mark.getProperty("label"))) {
      return false;
    }
    mark = new Properties();
    mark.setProperty("label", label);
    // Properties rejects null values, so a missing creator leaves the property out.
    if (creator != null) {
      mark.setProperty("creator", creator);
    }
    repository.writeRecord(SEED, SEED, mark);
    return true;
  }

  private static String resource(String name) throws IOException
  {
    // The leading slash makes the lookup absolute, independent of this class's package.
    try (InputStream in = UpgradeManagerBean.class.getResourceAsStream(SEED_RESOURCES + "/" + name)) {
      if (in == null) {
        throw new IOException("Missing predefined document resource " + name);
      }
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
