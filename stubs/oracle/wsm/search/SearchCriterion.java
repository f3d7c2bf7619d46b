/*
 * Stand-in for the maker's repository search library (oracle.wsm.search), not available outside
 * its product: one path pattern of a search expression, "*" matching any run of characters.
 */
package oracle.wsm.search;

public class SearchCriterion
{
  private final String pattern;

  public SearchCriterion(String pattern)
  {
    this.pattern = pattern;
  }

  /**
   * Returns the path pattern.
   */
  public String getString()
  {
    return pattern;
  }
}
