package oracle.wsm.policymanager;

/**
 * Constants of the policy manager's REST API, by resource.
 */
public interface RESTConstants
{
  /** Constants of the document manager resource, /documents. */
  interface DocMgrREST
  {
  }

  /** Constants of the repository resource, /repository. */
  interface RepositoryREST
  {
  }
}
