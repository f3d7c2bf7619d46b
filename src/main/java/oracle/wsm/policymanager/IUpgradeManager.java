/*
 * Seeds, resets and upgrades the policy repository, and tells whether it has been seeded; it also
 * carries the repository facts of IRepositoryInfo.
 */
package oracle.wsm.policymanager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * A set of APIs for upgrading and seeding the policy repository.
 */
public interface IUpgradeManager extends IRepositoryInfo
{
  boolean isSeeded() throws IOException;

  boolean markAsSeeded(String label) throws IOException;

  Map<String, String> resetWSMPolicyRepository(boolean deletePartition) throws IOException, URISyntaxException;

  void seedWSMPolicyRepository() throws IOException, URISyntaxException;

  Map<String, String> upgradeWSMPolicyRepository() throws IOException, URISyntaxException;
}
