/*
 * Derives browser URLs for one JIRA connection: a browse link for a single issue, navigator links
 * that describe a query, and issue selections from typed keys. describeQuery splits a query into
 * key sets and builds one navigator URL per set. It attaches a warning when several requests would
 * be needed, or when the query has text, date or number filters.
 */
package jira.client;

import com.almworks.items.api.DBReader;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class QueryInfoHelper {
  private final JiraConnection connection;

  QueryInfoHelper(JiraConnection connection1) {
    this.connection = connection1;
  }

  public JiraConnectionConfig getConfig() {
    return connection.getConfig();
  }

  public String getBaseUrl() {
    return getConfig().getBaseUrl();
  }

  public String buildIssueUrl(Item issue) {
    String key = (String) issue.getValue(ItemAttributes.KEY);
    // Null when there is no issue key or no configured base URL; only the missing base URL is
    // logged.
    if (key == null)
      return null;
    String baseUrl = getBaseUrl();
    if (baseUrl == null) {
      DebugLog.log("Missing baseUrl");
      return null;
    }
    return IssueKeys.buildBrowseUrl(baseUrl, key);
  }

  public boolean isSameServer(String url) {
    String baseUrl = getBaseUrl();
    // False whenever no base URL is configured, even if the other URL has none either.
    return baseUrl != null && Util.equals(baseUrl, IssueKeys.getIssueUrl(url));
  }

  public QueryUrlInfo describeQuery(Constraint query, DBReader reader) {
    if (query == null)
      return null;
    String baseUrl = getBaseUrl();
    if (baseUrl == null)
      return null;
    QueryUrlInfo description = new QueryUrlInfo();
    List sets = ConstraintSplitter.split(reader, query, connection);
    List urls = Collections15.arrayList();
    // With no key sets, the base URL is used alone, so urls always has at least one entry and n is
    // never zero.
    if (sets.isEmpty()) {
      urls.add(baseUrl);
    } else {
      for (Iterator it = sets.iterator(); it.hasNext();) {
        Collection keys = (Collection) it.next();
        urls.add(ClientSupport.buildNavigatorUrl(baseUrl, keys));
      }
    }
    description.setUrls(urls);
    int n = urls.size();
    if (n > 1) {
      description.setWarning("To download issues for this query, " + Product.getName() + " would make " + n + " requests to the server.");
    } else if (n == 1) {
      boolean hasDate = hasFilter(query, DateMarkerConstraint.class);
      boolean hasText = hasFilter(query, TextConstraint.class);
      boolean hasNumber = hasFilter(query, DecimalConstraintKey.class);
      // The phrases join as a list: all three give "text-based, date-based, and number-based";
      // text and date give "text-based and date-based"; date and number give "date-based and
      // number-based".
      if (hasText || hasDate || hasNumber) {
        StringBuilder sb = new StringBuilder();
        if (hasText) {
          sb.append("text-based");
        }
        if (hasDate) {
          if (hasText) {
            sb.append(hasNumber ? ", " : " and ");
          }
          sb.append("date-based");
        }
        if (hasNumber) {
          if (hasText || hasDate) {
            if (hasText && hasDate) {
              sb.append(',');
            }
            sb.append(" and ");
          }
          sb.append("number-based");
        }
        description.setWarning("This query contains " + sb + " filters. When opened in browser, it may show more or less issues than when run in " + Product.getName() + ".");
      }
    }
    return description;
  }

  /**
   * Searches composite operands and negations recursively; any other constraint that is not itself
   * an instance of the type yields false.
   */
  private static boolean hasFilter(Constraint query, Class type) {
    if (type.isInstance(query))
      return true;
    if (query instanceof CompositeConstraint) {
      CompositeConstraint composite = (CompositeConstraint) query;
      for (Iterator it = ((List) composite.getOperands()).iterator(); it.hasNext();) {
        Constraint operand = (Constraint) it.next();
        if (hasFilter(operand, type))
          return true;
      }
      return false;
    }
    if (query instanceof NegationConstraint) {
      return hasFilter(((NegationConstraint)query).getOperand(), type);
    }
    return false;
  }

  public ItemSelection getSelection(Iterable issueNumbers) {
    // The linked set drops duplicate issue numbers but keeps first-seen order; keys that fail to
    // parse are skipped.
    Set issueKeys = Collections15.linkedHashSet();
    for (Iterator it = issueNumbers.iterator(); it.hasNext();) {
      String fullKey = (String) it.next();
      IssueKeys key = IssueKeys.parse(fullKey);
      if (key != null)
        issueKeys.add(key.getIssueNumber());
    }
    // Null rather than an empty selection when no key parsed.
    return issueKeys.isEmpty() ? null : IssueSelections.create(connection, issueKeys);
  }
}
