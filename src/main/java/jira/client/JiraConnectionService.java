/*
 * Per-connection service that checks the server version and authentication when a sync reports in,
 * and keeps the authentication error for status display. After a successful validation it
 * schedules a delayed recount of the connection's issues. The recount runs
 * CountConnectionIssuesTransaction in the background and then sets the large-connection flag on
 * the AWT thread.
 */
package jira.client;

import com.almworks.items.api.Database;

import java.util.Collections;
import java.util.Set;

public class JiraConnectionService extends AbstractConnectionService {
  public static final int DEFAULT_LIMIT = 1000;
  public static final String VERSION = "4.2";
  /**
   * Never above DEFAULT_LIMIT: a setting of 5000 gives 1000, and a setting of 200 gives 200.
   */
  public static final int LITE_LIMIT = Math.min(DEFAULT_LIMIT, Settings.getInt("lite.limit", DEFAULT_LIMIT));
  public static final int LARGE_QUERY_THRESHOLD = 15;

  final JiraConnection connection;
  /**
   * Delay of 5 * 60 * 1000 = 300,000 ms (five minutes) before ConnectionRefreshTask runs on a
   * long-queued gate.
   */
  private final DelayedTask cache = new DelayedTask(5 * 60 * 1000, ThreadGate.longQueued(new Object()), new ConnectionRefreshTask(this));
  private final AuthVerifier verifier;
  /**
   * Volatile so that status text and problem checks see the latest result written by verifyServer.
   */
  private volatile AuthException lastError;


  public JiraConnectionService(SyncRegistry manager, SyncScheduler scheduler, TaskExecutor executor, JiraConnection connection) {
    super(manager, scheduler, LITE_LIMIT, VERSION, executor);
    this.connection = connection;
    ServerInfo connInfo = (ServerInfo) connection.getActor(ServerInfo.ROLE);
    if (connInfo != null && connInfo.getCapabilities().isAuthCheckRequired()) {
      verifier = new AuthVerifier(connection);
    } else {
      verifier = null;
    }
  }

  public void refreshVerifier() {
    if (verifier != null)
      verifier.reset();
  }

  public void setValues(String field, Set values) {
    if (values == null)
      values = Collections.emptySet();
    putValue(field, values);
  }

  protected Connection getConnection() {
    return connection;
  }

  public void watchChanges() {
    connection.getSyncState().addListener(new NoOpConnectionListener(this));
  }

  /**
   * Order matters: if verifyServer throws, the cache refresh and the change event are skipped.
   */
  public void validate(JiraFacade err) {
    checkVersion(err);
    verifyServer(err);
    clearCache();
    fireChanged();
  }

  private void checkVersion(JiraFacade err) {
    boolean compatVersion = err.hasCapability(VERSION, true);
    setVersionIncompatible(!compatVersion);
  }

  private void clearCache() {
    cache.schedule();
  }

  final void loadIssueCount() {
    final Database db = (Database) connection.getActor(Database.ROLE);
    db.readBackground(new CountConnectionIssuesTransaction(this));
  }

  public static String getRequiredVersion() {
    return describeRequiredVersion(VERSION);
  }

  private void verifyServer(JiraFacade err) {
    if (verifier != null) {
      AuthException authError = verifier.verify(err);
      lastError = authError;
      // lastError is written before the throw, so getStatusText already shows the failure; a later
      // successful verify resets it to null.
      if (authError != null)
        throw authError;
    }
  }

  @Override
  public String getStatusText() {
    AuthException t = lastError;
    return t != null ? t.getFullMessage() : super.getStatusText();
  }

  @Override
  public boolean hasProblem() {
    return lastError != null || super.hasProblem();
  }
}
