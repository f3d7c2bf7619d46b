package oracle.wsm.policymanager.internal;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of a change to a policy subject's attachment entries, with the subject as its
 * resource pattern and the references as policy URIs.
 */
public interface IPolicySubjectAttachmentResultStr extends Serializable
{
  String getPolicySubject();

  /** The subject's attachments after the change. */
  List<String> getPolicyReferences();

  /** Why the change was refused; none if it was made. */
  List<String> getErrors();
}
