package jira.client;

import java.util.Collections;
import java.util.List;

import com.almworks.items.api.DBReader;

/**
 * Splits a local query constraint into server queries, each a set of criteria that must all hold.
 */
class ConstraintSplitter {
  /**
   * Empty when the constraint sets no server criteria or matches nothing.
   */
  public static List split(DBReader reader, Constraint constraint, JiraConnection connection) {
    SearchContext search = new SearchContext(reader, null);
    search.addHandler(ConstraintHandler.FLAG_HANDLER);
    search.applyConstraint(constraint);
    if (search.isEmptyResult() || !search.hasRestrictions())
      return Collections.emptyList();
    return Collections.singletonList(search.buildConstraints());
  }
}
