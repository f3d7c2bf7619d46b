package oracle.wsm.policymanager.internal;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of a change to a policy subject's attachment entries, with the subject as its
 * resource pattern and the references as policy URIs.
 */
public interface IPolicySubjectAttachmentResultStr extends Serializable
{
  /** The subject, its resource pattern. */
  String getPolicySubjectStr();

  /** The subject's attachments after the change. */
  List<String> getPolicyReferenceStrs();

  /** Why the change was refused; none if it was made. */
  List<String> getErrors();
}
