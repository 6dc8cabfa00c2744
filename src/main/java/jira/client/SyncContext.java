package jira.client;

import java.util.List;

import com.almworks.items.api.Database;

import org.almworks.util.Collections15;

/**
 * One sync session of a connection: the database it writes to, the facade it downloads through
 * (attached when the session starts), its settings, and the issues whose details it syncs.
 */
public class SyncContext {
  private final Database database;
  private final long connectionItem;
  private final SyncSettings settings;
  /**
   * Guarded by this object; callers only ever see copies.
   */
  private final List<IssueData> attachedIssues = Collections15.arrayList();
  /**
   * Volatile, so a facade attached on one thread is seen by others; it is null until attach runs.
   */
  private volatile JiraFacade facade;

  public SyncContext(Database database, long connectionItem, SyncSettings settings) {
    this.database = database;
    this.connectionItem = connectionItem;
    this.settings = settings;
  }

  public void attach(JiraFacade facade) {
    this.facade = facade;
  }

  public JiraFacade getFacade() {
    return facade;
  }

  public Database getDatabase() {
    return database;
  }

  public long getConnectionItem() {
    return connectionItem;
  }

  public SyncSettings getSettings() {
    return settings;
  }

  /**
   * A transaction over this connection's items.
   */
  public Transaction newTransaction() {
    // Each call opens a new transaction on the same database and connection item.
    return new Transaction(database, connectionItem);
  }

  /**
   * A transaction for the issue attached last.
   */
  public Transaction beginTransaction() {
    return newTransaction();
  }

  /**
   * Records an issue whose details this session syncs.
   */
  public synchronized void attachIssue(IssueData issue) {
    attachedIssues.add(issue);
  }

  public synchronized List<IssueData> getAttachedIssues() {
    // This is a copy, so callers may iterate it while issues are still being attached.
    return Collections15.arrayList(attachedIssues);
  }

  /**
   * The connection item of the transaction as an identified object, for queries by connection.
   */
  public static com.almworks.items.api.DBIdentifiedObject connectionOf(Transaction transaction) {
    // Named after the connection item, so every call for one connection names the same object.
    com.almworks.items.api.DBIdentifiedObject connection = new com.almworks.items.api.DBIdentifiedObject("connection:" + transaction.getConnectionItem());
    transaction.getDatabase().bindMaterialized(connection, transaction.getConnectionItem());
    return connection;
  }

  /**
   * The time zone of the server of the transaction's connection; the local one while the server's
   * is not known.
   */
  public static java.util.TimeZone getTimeZone(Transaction transaction) {
    String id = transaction.getDatabase().getValue(transaction.getConnectionItem(), ConnectionInfo.TIME_ZONE);
    // The stored value is a time zone id; an id that TimeZone does not know gives GMT.
    return id == null ? java.util.TimeZone.getDefault() : java.util.TimeZone.getTimeZone(id);
  }

  /**
   * The workflow actions (IssuePage2 transitions) available on the issue, loaded through the
   * attached facade; null when the server gives none.
   */
  public List<IssuePage2> loadWorkflowActions(String issueKey) {
    // attach must have run first, because facade is null before it.
    return facade.loadWorkflowActions(issueKey, null, null);
  }
}
