/*
 * Stand-in for the maker's repository search library (oracle.wsm.search), not available outside
 * its product: criteria for the documents of a type.
 */
package oracle.wsm.search;

public class SearchFactory
{
  /**
   * Returns the criterion of the policy of the given URI, as /policies/<uri>.
   */
  public static SearchCriterion getPolicy(String uri)
  {
    return new SearchCriterion("/policies/" + uri);
  }
}
