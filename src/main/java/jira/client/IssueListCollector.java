package jira.client;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.almworks.items.api.DBPriority;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;
import com.almworks.items.api.ReadTransaction;
import org.almworks.util.Collections15;

/**
 * Turns a local query constraint into the server queries that download its issues.
 */
class IssueListCollector {
  /**
   * The queries (each a set of criteria that must all hold) for the constraint, read in a blocking
   * background read; an empty set asks for every issue. Empty when the constraint matches nothing,
   * or when a part of it cannot be sent (reported to the source's error sink): such a query
   * downloads nothing.
   */
  public static List collect(Database db, final Constraint constraint, final IssueSource source) {
    // Blocks the caller until the background read finishes. The list is built entirely inside the
    // read transaction.
    return db.read(DBPriority.BACKGROUND, new ReadTransaction<List>() {
      public List transaction(DBReader reader) {
        List unknown = Collections15.arrayList();
        // A null result means part of the constraint has no server search. The unknown list is
        // printed into the report, and the query then downloads nothing.
        List searches = ConstraintSplitter.searches(reader, constraint, source, unknown);
        if (searches == null) {
          source.getErrorSink().report("The query cannot be sent to the server, nothing is downloaded: no search for " + unknown);
          return Collections.emptyList();
        }
        List result = Collections15.arrayList();
        for (Iterator it = searches.iterator(); it.hasNext();)
          result.add(((SearchContext) it.next()).buildConstraints());
        return result;
      }
    }).waitForCompletion();
  }
}
