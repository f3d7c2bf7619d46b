/*
 * Stand-in for the maker's security platform (oracle.security.jps), not available outside its
 * product: subjects of users and their enterprise roles. Users and roles come from the user store
 * that TomEE's realm reads too (the "users." and "roles." entries of the file named by the setting
 * security.users.file, default conf/tomee-embedded.properties).
 */
package oracle.security.jps.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.Principal;
import java.util.Properties;

import javax.security.auth.Subject;

import oracle.wsm.config.ConfigurationManager;

public class SubjectUtil
{
  /**
   * Returns the subject that the current code runs as, or null.
   */
  public static Subject getCurrentSubject()
  {
    return Subject.getSubject(AccessController.getContext());
  }

  /**
   * Returns the user principal of the subject, or null.
   */
  public static Principal getUserPrincipal(Subject subject)
  {
    for (UserPrincipal principal : subject.getPrincipals(UserPrincipal.class)) {
      return principal;
    }
    return null;
  }

  /**
   * Tells whether the subject holds the given enterprise role.
   */
  public static boolean isUserInEnterpriseRole(Subject subject, String role)
  {
    return subject != null && subject.getPrincipals().contains(new RolePrincipal(role));
  }

  /**
   * Creates the subject of a user: its user principal and a role principal for each of the
   * user's roles in the user store.
   */
  public static Subject createSubject(String userName)
  {
    Subject subject = new Subject();
    subject.getPrincipals().add(new UserPrincipal(userName));
    String roles = readUserStore().getProperty("roles." + userName);
    if (roles != null) {
      for (String role : roles.split(",")) {
        if (!role.trim().isEmpty()) {
          subject.getPrincipals().add(new RolePrincipal(role.trim()));
        }
      }
    }
    return subject;
  }

  /**
   * Reads the user store; an unreadable store has no users.
   */
  public static Properties readUserStore()
  {
    Properties store = new Properties();
    String path = ConfigurationManager.getInstance().getSetting("security.users.file",
                                                                "conf/tomee-embedded.properties");
    try (InputStream in = new FileInputStream(path)) {
      store.load(in);
    } catch (IOException e) {
      // no store: no users
    }
    return store;
  }

  private static class NamedPrincipal implements Principal
  {
    private final String name;

    NamedPrincipal(String name)
    {
      this.name = name;
    }

    @Override
    public String getName()
    {
      return name;
    }

    @Override
    public boolean equals(Object other)
    {
      return other != null && other.getClass() == getClass() && name.equals(((NamedPrincipal)other).name);
    }

    @Override
    public int hashCode()
    {
      return name.hashCode();
    }

    @Override
    public String toString()
    {
      return getClass().getSimpleName() + "[" + name + "]";
    }
  }

  /** The principal of a user. */
  public static class UserPrincipal extends NamedPrincipal
  {
    public UserPrincipal(String name)
    {
      super(name);
    }
  }

  /** The principal of an enterprise role. */
  public static class RolePrincipal extends NamedPrincipal
  {
    public RolePrincipal(String name)
    {
      super(name);
    }
  }
}
