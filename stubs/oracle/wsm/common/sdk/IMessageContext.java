/*
 * Stand-in for the maker's agent SDK (oracle.wsm.common.sdk), not available outside its product:
 * the context of a message that an agent processes.
 */
package oracle.wsm.common.sdk;

public interface IMessageContext
{
  /** The stage of the message. */
  enum STAGE { request, response }

  void setStage(STAGE stage);

  STAGE getStage();
}
