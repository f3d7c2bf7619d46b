/*
 * Base MBean view of IRepositoryInfo, extended by the algorithm, document and upgrade MBeans, so
 * its three methods appear on each of them. The type-level annotation sets the required global
 * roles to NONE.
 */
package oracle.wsm.policymanager.bean.mbean;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

import oracle.as.jmx.framework.annotations.Description;
import oracle.as.jmx.framework.annotations.GlobalSecurityRole;
import oracle.as.jmx.framework.annotations.ImmutableInfo;
import oracle.as.jmx.framework.annotations.MBeanRequiredGlobalSecurityRoles;
import oracle.wsm.policymanager.IRepositoryInfo;

/**
 * MBean for the {@link oracle.wsm.policymanager.IRepositoryInfo}.
 */
@Description(resourceKey="IRI_MBEAN_DESC", resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
@ImmutableInfo(value = "true")
@MBeanRequiredGlobalSecurityRoles(value={GlobalSecurityRole.NONE})
public interface IRepositoryInfoMBean extends IRepositoryInfo
{
  
  // Returns a java.util.Date and declares only RemoteException, while the two boolean queries
  // below also declare IOException. Under standard MBean getter naming it is read as the attribute
  // WriteTimestamp.
  @Description(resourceKey="IRI_GET_WRITE_TIMESTAMP_DESC", 
      resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  Date getWriteTimestamp() throws RemoteException;
 
  // An is-prefixed, no-argument boolean method, so standard MBean introspection treats it as a
  // read-only attribute named TransactionalitySupported.
  @Description(resourceKey="IRI_IS_TRANSACTIONALITY_SUPPORTED_DESC", 
      resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  boolean isTransactionalitySupported() throws IOException, RemoteException;
 
  // Exposed the same way, as the read-only attribute VersioningSupported.
  @Description(resourceKey="IRI_IS_VERSIONING_SUPPORTED_DESC", 
      resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle")
  boolean isVersioningSupported() throws IOException, RemoteException;
  
}
