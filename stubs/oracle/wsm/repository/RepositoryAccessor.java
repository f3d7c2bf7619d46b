/*
 * Stand-in for the maker's metadata store, the policy repository (not available outside its
 * product). It owns the file layout under one directory, the setting
 * policy-accessor.wsm.repository.path (default target/wsm-repository):
 *   documents/<type>/<name>/<version>.xml        a version of the document /<type>/<name>
 *   documents/<type>/<name>/<version>.properties who wrote that version, and when
 *   records/<kind>/<encoded key>.properties      a record (usage of a subject, seed mark, ...)
 *   timestamp                                    touched at each change
 * Versions are whole numbers from 1; the highest is the tip. There are no transactions.
 */
package oracle.wsm.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import oracle.wsm.config.ConfigurationManager;
import oracle.wsm.search.SearchExpression;

public class RepositoryAccessor
{
  private static final Pattern VERSION_FILE = Pattern.compile("([0-9]+)\\.xml");

  private final File root;

  public RepositoryAccessor(File root)
  {
    this.root = root;
  }

  /**
   * Returns the accessor of the configured repository.
   */
  public static RepositoryAccessor getInstance()
  {
    return new RepositoryAccessor(new File(ConfigurationManager.getInstance().getSetting(
      "policy-accessor.wsm.repository.path", "target/wsm-repository")));
  }

  /**
   * Returns the paths of the documents that match one of the patterns (see SearchExpression).
   */
  public synchronized SortedSet<String> findDocuments(List<Pattern> patterns)
  {
    SortedSet<String> paths = new TreeSet<String>();
    collect(new File(root, "documents"), "", patterns, paths);
    return paths;
  }

  private void collect(File dir, String path, List<Pattern> patterns, SortedSet<String> paths)
  {
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        String child = path + "/" + file.getName();
        if (!versionsOf(file).isEmpty()) {
          for (Pattern pattern : patterns) {
            if (pattern.matcher(child).matches()) {
              paths.add(child);
              break;
            }
          }
        }
        collect(file, child, patterns, paths);
      }
    }
  }

  /**
   * Returns the versions of the document, none if it does not exist.
   */
  public synchronized SortedSet<Long> getVersions(String path)
  {
    return new TreeSet<Long>(versionsOf(documentDir(path)).keySet());
  }

  private static SortedMap<Long, File> versionsOf(File dir)
  {
    SortedMap<Long, File> versions = new TreeMap<Long, File>();
    File[] files = dir.listFiles();
    if (files != null) {
      for (File file : files) {
        java.util.regex.Matcher matcher = VERSION_FILE.matcher(file.getName());
        if (file.isFile() && matcher.matches()) {
          versions.put(Long.valueOf(matcher.group(1)), file);
        }
      }
    }
    return versions;
  }

  /**
   * Returns the tip version of the document, or -1 if it does not exist.
   */
  public synchronized long getTip(String path)
  {
    SortedSet<Long> versions = getVersions(path);
    return versions.isEmpty() ? -1 : versions.last();
  }

  /**
   * Returns the text of a version of the document, or null if there is no such version.
   */
  public synchronized String read(String path, long version) throws IOException
  {
    File file = new File(documentDir(path), version + ".xml");
    return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
  }

  /**
   * Returns who wrote a version of the document, and when (keys creator and created).
   */
  public synchronized Properties readVersionInfo(String path, long version) throws IOException
  {
    return load(new File(documentDir(path), version + ".properties"));
  }

  /**
   * Writes the text as the next version of the document, which becomes the tip.
   * @return the version written
   */
  public synchronized long write(String path, String text, String creator) throws IOException
  {
    File dir = documentDir(path);
    long version = getTip(path) < 0 ? 1 : getTip(path) + 1;
    dir.mkdirs();
    Files.write(new File(dir, version + ".xml").toPath(), text.getBytes(StandardCharsets.UTF_8));
    Properties info = new Properties();
    if (creator != null) {
      info.setProperty("creator", creator);
    }
    info.setProperty("created", String.valueOf(System.currentTimeMillis()));
    store(info, new File(dir, version + ".properties"));
    touch();
    return version;
  }

  /**
   * Deletes one version of the document.
   * @return false if there was no such version
   */
  public synchronized boolean deleteVersion(String path, long version) throws IOException
  {
    File dir = documentDir(path);
    boolean deleted = new File(dir, version + ".xml").delete();
    new File(dir, version + ".properties").delete();
    if (deleted) {
      touch();
    }
    return deleted;
  }

  /**
   * Deletes every version of the document.
   */
  public synchronized void delete(String path) throws IOException
  {
    for (long version : getVersions(path)) {
      deleteVersion(path, version);
    }
  }

  /**
   * Returns the records of a kind, by key.
   */
  public synchronized SortedMap<String, Properties> readRecords(String kind) throws IOException
  {
    SortedMap<String, Properties> records = new TreeMap<String, Properties>();
    File[] files = new File(new File(root, "records"), kind).listFiles();
    if (files != null) {
      for (File file : files) {
        String name = file.getName();
        if (name.endsWith(".properties")) {
          records.put(URLDecoder.decode(name.substring(0, name.length() - 11), "UTF-8"), load(file));
        }
      }
    }
    return records;
  }

  /**
   * Returns the record of a kind under the key, or null.
   */
  public synchronized Properties readRecord(String kind, String key) throws IOException
  {
    File file = recordFile(kind, key);
    return file.isFile() ? load(file) : null;
  }

  /**
   * Writes (replaces) the record of a kind under the key; a null record deletes it.
   */
  public synchronized void writeRecord(String kind, String key, Properties record) throws IOException
  {
    File file = recordFile(kind, key);
    if (record == null) {
      file.delete();
    } else {
      file.getParentFile().mkdirs();
      store(record, file);
    }
    touch();
  }

  /**
   * Deletes every record of a kind.
   */
  public synchronized void deleteRecords(String kind) throws IOException
  {
    for (String key : readRecords(kind).keySet()) {
      writeRecord(kind, key, null);
    }
  }

  /**
   * Returns the time of the last change, or null if the repository was never written.
   */
  public synchronized Date getWriteTimestamp()
  {
    File stamp = new File(root, "timestamp");
    return stamp.isFile() ? new Date(stamp.lastModified()) : null;
  }

  private File recordFile(String kind, String key) throws IOException
  {
    return new File(new File(new File(root, "records"), kind), URLEncoder.encode(key, "UTF-8") + ".properties");
  }

  private File documentDir(String path)
  {
    String type = path.startsWith("/") && path.indexOf('/', 1) > 0 ? path.substring(1, path.indexOf('/', 1)) : "";
    if (!SearchExpression.TYPES.contains(type) || path.contains("/../") || path.contains("/./")
        || path.endsWith("/")) {
      throw new IllegalArgumentException("Not a document path: " + path);
    }
    return new File(new File(root, "documents"), path.substring(1));
  }

  private void touch() throws IOException
  {
    root.mkdirs();
    File stamp = new File(root, "timestamp");
    Files.write(stamp.toPath(), new byte[0]);
    stamp.setLastModified(System.currentTimeMillis());
  }

  private static Properties load(File file) throws IOException
  {
    Properties properties = new Properties();
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        properties.load(in);
      }
    }
    return properties;
  }

  private static void store(Properties properties, File file) throws IOException
  {
    try (OutputStream out = new FileOutputStream(file)) {
      properties.store(out, null);
    }
  }
}
