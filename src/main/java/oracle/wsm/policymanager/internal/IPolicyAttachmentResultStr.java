package oracle.wsm.policymanager.internal;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of attaching one policy to a resource pattern, or detaching it.
 */
public interface IPolicyAttachmentResultStr extends Serializable
{
  String getResourcePattern();

  /** The policy's URI. */
  String getPolicyReference();

  /** Why the change was refused; none if it was made. */
  List<String> getErrors();
}
