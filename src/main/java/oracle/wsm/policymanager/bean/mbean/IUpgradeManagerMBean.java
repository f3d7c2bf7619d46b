/*
 * JMX management view of the upgrade manager. It extends the repository-info MBean and
 * IUpgradeManager and redeclares the manager's methods with description keys from
 * PolicyManagerBeanMessageBundle. The four methods that take action (mark, reset, seed, upgrade)
 * require GlobalSecurityRole.Admin, while isSeeded carries no operation-level role annotation.
 */
package oracle.wsm.policymanager.bean.mbean;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.Map;

import oracle.as.jmx.framework.annotations.Description;
import oracle.as.jmx.framework.annotations.GlobalSecurityRole;
import oracle.as.jmx.framework.annotations.ImmutableInfo;
import oracle.as.jmx.framework.annotations.Name;
import oracle.as.jmx.framework.annotations.OperationRequiredGlobalSecurityRole;
import oracle.wsm.policymanager.IUpgradeManager;

/**
 * This MBean interface wraps {@link oracle.wsm.policymanager.IUpgradeManager}.
 * 
 */
@Description(resourceKey="IUM_MBEAN_DESC"
,resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle" )
@ImmutableInfo(value="true")
public interface IUpgradeManagerMBean extends IRepositoryInfoMBean, IUpgradeManager {

   
  /**
   * A no-argument boolean is-method, so standard MBean introspection reads it as the attribute
   * Seeded rather than as an operation.
   */
  @Description(resourceKey="IUM_IS_SEEDED_DESC"
      ,resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle" )
  boolean isSeeded() throws IOException, RemoteException; 
      
  /**
   * Takes a label String and returns a boolean rather than void, so callers get a result value as
   * well as any declared exception.
   */
  @Description(resourceKey="IUT_MARK_AS_SEEDED_DESC"
      ,resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle" )
  @OperationRequiredGlobalSecurityRole(value=GlobalSecurityRole.Admin)
  boolean markAsSeeded(
    @Name("label") @Description(resourceKey="IUM_LABEL_PARAM", resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle" ) String label)
    throws IOException, RemoteException;
  
  /**
   * The only input is the primitive deletePartition flag, and the result is a string-to-string
   * map. It declares URISyntaxException as well as IOException.
   */
  @Description(resourceKey="IUM_RESET_WSM_REPOSITORY_DESC"
      ,resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle" )
  @OperationRequiredGlobalSecurityRole(value=GlobalSecurityRole.Admin)
  Map<String, String> resetWSMPolicyRepository(
    @Name("deletePartition") 
    @Description(resourceKey="IUM_DELETE_PARTITION_PARAM", resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle" )boolean deletePartition)
    throws IOException, URISyntaxException, RemoteException;
  
  /**
   * Takes no arguments and returns nothing, so failures show up only as the declared IOException,
   * URISyntaxException or RemoteException.
   */
  @Description(resourceKey="IUM_SEED_WSM_REPOSITORY_DESC"
      ,resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle" )
  @OperationRequiredGlobalSecurityRole(value=GlobalSecurityRole.Admin)
  void seedWSMPolicyRepository() throws IOException, URISyntaxException, RemoteException;
  
  /**
   * Like resetWSMPolicyRepository it returns a string-to-string map, but it takes no arguments.
   */
  @Description(resourceKey="IUM_UPGRADE_WSM_REPOSITORY_DESC"
      ,resourceBundleBaseName="oracle.wsm.resources.cli.PolicyManagerBeanMessageBundle" )
  @OperationRequiredGlobalSecurityRole(value=GlobalSecurityRole.Admin)
  Map<String, String> upgradeWSMPolicyRepository() throws IOException, URISyntaxException, RemoteException;
}
