package oracle.wsm.policymanager.bean;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;
import oracle.wsm.policymanager.IUpgradeManager;

/**
 * The repository upgrade jobs of the policy manager, over the policy repository; the EJB, MBean and
 * REST façades extend it.
 */
public class UpgradeManagerBean extends AbstractBean implements IUpgradeManager
{
  @Override
  public boolean isSeeded() throws IOException
  {
    throw new UnsupportedOperationException("repository upgrade jobs");
  }

  @Override
  public boolean markAsSeeded(String label) throws IOException
  {
    throw new UnsupportedOperationException("repository upgrade jobs");
  }

  @Override
  public Map<String, String> resetWSMPolicyRepository(boolean deletePartition) throws IOException, URISyntaxException
  {
    throw new UnsupportedOperationException("repository upgrade jobs");
  }

  @Override
  public void seedWSMPolicyRepository() throws IOException, URISyntaxException
  {
    throw new UnsupportedOperationException("repository upgrade jobs");
  }

  @Override
  public Map<String, String> upgradeWSMPolicyRepository() throws IOException, URISyntaxException
  {
    throw new UnsupportedOperationException("repository upgrade jobs");
  }
}
