/*
 * Stand-in for the maker's repository search library (oracle.wsm.search), not available outside
 * its product. An expression is one or more path patterns separated by "|"; each must start with
 * /<type>/ for a known document type. A null or empty expression matches every document.
 */
package oracle.wsm.search;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class SearchExpression
{
  /** The document types, each the first segment of its documents' paths. */
  public static final List<String> TYPES = Arrays.asList("policies", "assertiontemplates", "policysets");

  private final List<SearchCriterion> criteria = new ArrayList<SearchCriterion>();

  public void add(SearchCriterion criterion)
  {
    criteria.add(criterion);
  }

  /**
   * Returns the expression: its criteria joined by "|".
   */
  public String getString()
  {
    StringBuilder expression = new StringBuilder();
    for (SearchCriterion criterion : criteria) {
      expression.append(expression.length() == 0 ? "" : "|").append(criterion.getString());
    }
    return expression.toString();
  }

  /**
   * Parses an expression into the regular expressions of its patterns.
   * @throws ParseException for a pattern that does not start with /<known type>/, at its offset
   */
  public static List<Pattern> parse(String expression) throws ParseException
  {
    List<Pattern> patterns = new ArrayList<Pattern>();
    if (expression == null || expression.trim().isEmpty()) {
      patterns.add(Pattern.compile(".*"));
      return patterns;
    }
    int offset = 0;
    for (String part : expression.split("\\|", -1)) {
      String pattern = part.trim();
      int slash = pattern.indexOf('/', 1);
      if (!pattern.startsWith("/") || slash < 0 || !TYPES.contains(pattern.substring(1, slash))) {
        throw new ParseException("Search pattern \"" + pattern + "\" does not start with /<type>/ of "
                                 + TYPES, offset);
      }
      StringBuilder regex = new StringBuilder();
      for (String literal : pattern.split("\\*", -1)) {
        regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(literal));
      }
      patterns.add(Pattern.compile(regex.toString()));
      offset += part.length() + 1;
    }
    return patterns;
  }
}
