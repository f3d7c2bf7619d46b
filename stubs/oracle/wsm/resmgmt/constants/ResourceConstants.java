/*
 * Stand-in for the maker's resource management constants (oracle.wsm.resmgmt), not available
 * outside its product: the group and name of the configuration properties that are read.
 */
package oracle.wsm.resmgmt.constants;

public class ResourceConstants
{
  public static class Property
  {
    /** The CSF key whose user the policy manager beans run as. */
    public static final String[] CONFIGMANAGER_PM_CSF_KEY = { "policymanager", "jndi.lookup.csf.key" };

    /** The URL of the policy manager. */
    public static final String[] CONFIGMANAGER_PM_URL = { "policymanager", "java.naming.provider.url" };
  }
}
