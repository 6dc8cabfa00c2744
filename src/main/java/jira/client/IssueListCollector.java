package jira.client;

import java.util.Collections;
import java.util.List;

import com.almworks.items.api.DBPriority;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;
import com.almworks.items.api.ReadTransaction;

/**
 * Turns a local query constraint into the server queries that download its issues.
 */
class IssueListCollector {
  /**
   * One query (a set of criteria that must all hold) for the constraint, read in a blocking
   * background read; empty when the constraint matches nothing.
   */
  public static List collect(Database db, final Constraint constraint, final IssueSource source) {
    return (List) db.read(DBPriority.BACKGROUND, new ReadTransaction<List>() {
      public List transaction(DBReader reader) {
        SearchContext search = new SearchContext(reader, source);
        search.addHandler(ConstraintHandler.CONNECTION_HANDLER);
        search.addHandler(ConstraintHandler.FLAG_HANDLER);
        search.applyConstraint(constraint);
        if (search.isEmptyResult())
          return Collections.emptyList();
        return Collections.singletonList(search.buildConstraints());
      }
    }).waitForCompletion();
  }
}
