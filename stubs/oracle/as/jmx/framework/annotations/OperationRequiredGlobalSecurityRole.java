/*
 * Stand-in for the maker's JMX framework annotation (oracle.as.jmx.framework), not available
 * outside its product. It only describes the MBean; javax.management.StandardMBean ignores it.
 */
package oracle.as.jmx.framework.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OperationRequiredGlobalSecurityRole
{
  GlobalSecurityRole value();
}
