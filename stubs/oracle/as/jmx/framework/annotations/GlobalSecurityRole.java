/*
 * Stand-in for the maker's JMX framework (oracle.as.jmx.framework), not available outside its
 * product: the global security roles that the MBean annotations name.
 */
package oracle.as.jmx.framework.annotations;

public enum GlobalSecurityRole
{
  NONE, Admin
}
