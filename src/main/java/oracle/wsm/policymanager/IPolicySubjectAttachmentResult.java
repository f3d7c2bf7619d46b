package oracle.wsm.policymanager;

import java.io.Serializable;
import java.util.List;

import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;

/**
 * The outcome of a change to a policy subject's attachment entries.
 */
public interface IPolicySubjectAttachmentResult extends Serializable
{
  IPolicySubject getPolicySubject();

  /** The subject's attachments after the change. */
  List<IPolicyReference> getPolicyReferences();

  /** Why the change was refused; none if it was made. */
  List<String> getErrors();
}
