/*
 * Stand-in for the maker's configuration manager (oracle.wsm.config), not available outside its
 * product. Settings are read from a properties file, named by the system property wsm.config.file
 * (default conf/wsm-config.properties); a system property of the same name wins. A property of a
 * group is the setting "group.name"; its value is a comma-separated list.
 */
package oracle.wsm.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.repository.RepositoryAccessor;
import oracle.wsm.resmgmt.schema.Property;

public class ConfigurationManager
{
  private static final ConfigurationManager INSTANCE = new ConfigurationManager();

  /** Names of the policy accessor properties. */
  public static class AccessorProperties
  {
    public static final String ACCESSOR_PROPERTY_NAME = "name";
  }

  /** Names of the policy accessors. */
  public static class AccessorNames
  {
    public static final String CLASSPATH_ACCESSOR = "oracle.wsm.policyaccess.ClasspathAccessor";
    public static final String BEAN_ACCESSOR = "oracle.wsm.policyaccess.BeanAccessor";
  }

  public static ConfigurationManager getInstance()
  {
    return INSTANCE;
  }

  /**
   * Returns the property of the group, or null if it is not set.
   */
  public Property getProperty(String resourcePattern, String group, String name)
  {
    String value = getSetting(group + "." + name, null);
    if (value == null) {
      return null;
    }
    List<String> values = new ArrayList<String>();
    for (String part : value.split(",")) {
      if (!part.trim().isEmpty()) {
        values.add(part.trim());
      }
    }
    return new Property(name, values);
  }

  /**
   * Returns a setting: the system property of that name, else the configuration file's entry,
   * else the default.
   */
  public String getSetting(String name, String defaultValue)
  {
    String value = System.getProperty(name);
    if (value != null) {
      return value;
    }
    Properties file = new Properties();
    try (InputStream in = new FileInputStream(System.getProperty("wsm.config.file",
                                                                 "conf/wsm-config.properties"))) {
      file.load(in);
    } catch (IOException e) {
      return defaultValue;
    }
    return file.getProperty(name, defaultValue);
  }

  /**
   * Returns the accessor of the policy repository that serves the resource.
   */
  public RepositoryAccessor getRepositoryAccessor(ResourcePattern resourcePattern)
  {
    return RepositoryAccessor.getInstance();
  }
}
