// Stand-in for the host application itself: the example host's query command, and the host's opener of local
// queries (the query over a connection's items is downloaded from its server, then shown).
package jira.client;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.almworks.integers.LongIterator;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBFilter;
import com.almworks.items.api.DBItemType;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;
import com.almworks.items.api.Database;
import com.almworks.items.dp.DPEqualsIdentified;
import com.almworks.items.util.SyncAttributes;
import org.almworks.util.Collections15;

/**
 * query FIELD=VALUE [and|or FIELD=VALUE]... (and binds closer than or; FIELD is text or one of
 * the fields below, VALUE the name of one of the connection's items, with _ for spaces)
 */
class QueryCommands {
  /** Each query field: the issue attribute and the type of the items its values name. */
  private static final Object[][] FIELDS = {
    {"status", ItemAttributes.STATUS, Identity.DB_TYPE},
    {"type", ItemAttributes.TYPE, IssueType.DB_TYPE},
    {"priority", ItemAttributes.PRIORITY, Status.DB_TYPE},
    {"resolution", ItemAttributes.RESOLUTION, Milestone.DB_TYPE},
    {"component", ItemAttributes.COMPONENTS, Scope.DB_TYPE},
    {"version", ItemAttributes.VERSIONS, Version.DB_TYPE},
    {"fixversion", ItemAttributes.FIXED_VERSIONS, Version.DB_TYPE},
    {"project", ItemAttributes.PROJECT, Project.DB_TYPE},
  };

  private QueryCommands() {
  }

  static boolean run(RootContainer root, JiraConnection connection, String[] words, PrintStream out) {
    if (!words[0].equals("query"))
      return false;
    Constraint query = parse(connection, words, out);
    if (query == null)
      return true;
    Database db = connection.getDatabase();
    List<Object> problems = connection.getErrorSink().getProblems();
    long before = db.getChangeCount();
    String name = String.join(" ", words);
    new Opener(root, out).open(query, QueryPlace.create(name, new ConnectionRef(connection.getId())), true);
    // the issues the download wrote
    Set<String> back = new java.util.TreeSet<String>();
    DBReader reader = db.reader();
    for (LongIterator ii : reader.query(issuesOf(connection.getConnectionItem())).copyItemsSorted())
      if (db.getItemChange(ii.value()) > before)
        back.add(reader.getValue(ii.value(), ItemAttributes.KEY));
    out.println(("came back: " + String.join(" ", back)).trim());
    List<Object> reported = connection.getErrorSink().getProblems();
    for (Object problem : reported.subList(problems.size(), reported.size()))
      out.println("  problem: " + problem);
    return true;
  }

  /**
   * The host's constraint for the words: the connection's items, and the OR of the ANDs of the
   * field constraints; null (said why) when a word names no field or value.
   */
  private static Constraint parse(JiraConnection connection, String[] words, PrintStream out) {
    List<Constraint> alternatives = Collections15.arrayList();
    List<Constraint> all = Collections15.arrayList();
    for (int i = 1; i < words.length; i++) {
      if (words[i].equals("or")) {
        alternatives.add(and(all));
        all = Collections15.arrayList();
      } else if (!words[i].equals("and")) {
        Constraint operand = operand(connection, words[i], out);
        if (operand == null)
          return null;
        all.add(operand);
      }
    }
    alternatives.add(and(all));
    Constraint query = alternatives.size() == 1 ? alternatives.get(0)
      : new CompositeConstraint(CompositeConstraint.OR, alternatives);
    List<Constraint> inConnection = Collections15.arrayList();
    inConnection.add(new SingleValueConstraint(SyncAttributes.CONNECTION, connection.getConnectionItem()));
    if (query != null)
      inConnection.add(query);
    return and(inConnection);
  }

  private static Constraint and(List<Constraint> operands) {
    if (operands.isEmpty())
      return null;
    return operands.size() == 1 ? operands.get(0) : new CompositeConstraint(CompositeConstraint.AND, operands);
  }

  private static Constraint operand(JiraConnection connection, String word, PrintStream out) {
    int eq = word.indexOf('=');
    String field = eq > 0 ? word.substring(0, eq) : word;
    String value = eq > 0 ? word.substring(eq + 1).replace('_', ' ') : "";
    if (field.equals("text"))
      return new TextConstraint(java.util.Arrays.asList(value.split(" ")));
    for (Object[] row : FIELDS) {
      if (!row[0].equals(field))
        continue;
      List<Long> items = Collections15.arrayList();
      Transaction transaction = new Transaction(connection.getDatabase(), connection.getConnectionItem());
      for (Item item : transaction.getAll((DBItemType) row[2]).getItems())
        if (named(item, value))
          items.add(item.getId());
      if (items.isEmpty()) {
        out.println("no " + field + " named " + value);
        return null;
      }
      DBAttribute attribute = (DBAttribute) row[1];
      return items.size() == 1 ? new SingleValueConstraint(attribute, items.get(0))
        : new MultiValueConstraint(attribute, items);
    }
    out.println("unknown query field " + field);
    return null;
  }

  /**
   * Whether the value is the item's key or name.
   */
  private static boolean named(Item item, String value) {
    for (java.util.Map.Entry<DBAttribute, Object> e : item.getReader().getValues(item.getId()).entrySet()) {
      String id = e.getKey().getId().toLowerCase();
      if (e.getValue() instanceof String && (id.endsWith(".key") || id.endsWith(":key") || id.endsWith(".name"))
        && value.equalsIgnoreCase((String) e.getValue()))
        return true;
    }
    return false;
  }

  private static DP issuesOf(final long connectionItem) {
    return DPEqualsIdentified.create(DBAttribute.TYPE, IssueSchema.TYPE).c(new DP() {
      public boolean accept(long item, DBReader reader) {
        return Long.valueOf(connectionItem).equals(reader.getValue(item, SyncAttributes.CONNECTION));
      }
    });
  }

  /**
   * The host's opener of queries: it shows the query's browser address, then has the connection
   * download what the query matches.
   */
  static class Opener implements QueryOpener {
    private final RootContainer root;
    private final PrintStream out;

    Opener(RootContainer root, PrintStream out) {
      this.root = root;
      this.out = out;
    }

    public void open(Object query, QueryPlace place, boolean focus) {
      Connection connection = find(place.getConnection());
      if (!(query instanceof Constraint) || connection == null) {
        out.println("cannot open " + query + " in " + place.getConnection());
        return;
      }
      final Constraint constraint = (Constraint) query;
      Database db = (Database) root.getActor(Database.ROLE);
      QueryUrlInfo info = connection.describeQuery(constraint, db.reader());
      for (Object url : info.getUrls())
        out.println("  address " + url);
      if (info.getWarning() != null)
        out.println("  warning: " + info.getWarning());
      DBFilter local = new DBFilter(db, DPEqualsIdentified.create(DBAttribute.TYPE, IssueSchema.TYPE).c(new DP() {
        public boolean accept(long item, DBReader reader) {
          return matches(constraint, item, reader);
        }
      }));
      BackgroundTask task = connection.createQuerySync(place.getName(), constraint, local, null, new ResultHandler() {
        public void accept(java.util.Map args) {
        }

        public void invoke(Object result) {
          printSearches(((FilterSyncTask) result).getSearches());
        }
      });
      task.execute(new ProgressListener());
    }

    private Connection find(ConnectionRef ref) {
      SyncManager manager = (SyncManager) root.getActor(SyncManager.ROLE);
      for (Object connection : manager.getConnectionManager().getConnections().getItems())
        if (ref != null && ref.getConnectionId().equals(((Connection) connection).getId()))
          return (Connection) connection;
      return null;
    }

    private void printSearches(List searches) {
      if (searches.isEmpty())
        out.println("  search: none sent");
      for (Iterator it = searches.iterator(); it.hasNext();) {
        StringBuilder params = new StringBuilder();
        SearchParams.addCriteria(params, (Collection) it.next());
        out.println("  search: " + (params.length() == 0 ? "every issue" : params.substring(1)));
      }
    }
  }

  /**
   * Whether the item matches the constraint, as the host evaluates a query over its items.
   */
  static boolean matches(Constraint constraint, long item, DBReader reader) {
    Object type = constraint.getType();
    if (type == Constraint.TRUE)
      return true;
    if (constraint instanceof NegationConstraint)
      return !matches(((NegationConstraint) constraint).getOperand(), item, reader);
    if (constraint instanceof CompositeConstraint) {
      boolean and = type == CompositeConstraint.AND;
      for (Constraint operand : ((CompositeConstraint) constraint).getOperands())
        if (matches(operand, item, reader) != and)
          return !and;
      return and;
    }
    if (constraint instanceof SingleValueConstraint) {
      SingleValueConstraint single = (SingleValueConstraint) constraint;
      return holds(reader.getValue(item, single.getAttribute()), single.getValue());
    }
    if (constraint instanceof MultiValueConstraint) {
      MultiValueConstraint multi = (MultiValueConstraint) constraint;
      Object value = reader.getValue(item, multi.getAttribute());
      for (Long wanted : multi.getValues())
        if (holds(value, wanted))
          return true;
      return false;
    }
    if (constraint instanceof TextConstraint) {
      for (String word : ((TextConstraint) constraint).getWords())
        if (!hasText(reader, item, word.toLowerCase()))
          return false;
      return true;
    }
    return false;
  }

  private static boolean holds(Object value, Object wanted) {
    return wanted != null && (wanted.equals(value) || value instanceof Collection && ((Collection) value).contains(wanted));
  }

  private static boolean hasText(DBReader reader, long item, String word) {
    Set<DBAttribute> attributes = reader.getValues(item).keySet();
    for (DBAttribute attribute : attributes) {
      Object value = reader.getValue(item, attribute);
      if (value instanceof String && ((String) value).toLowerCase().contains(word))
        return true;
    }
    return false;
  }
}
