/*
 * SyncListener that downloads server metadata for the requested fields and stores it in one
 * transaction. download loads the data, routes each ServerInfo to the RecordLoader for its type
 * and resets the sync list. It applies custom field formats, persists the transaction and only
 * then rethrows any AuthException from the format step. storeServerInfos is static and also used
 * by LocalDataSaver.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;

public class ProjectMetadataSync implements SyncListener {
  private final ProgressListener context;
  private final ComponentContext sink;
  private final SyncContext syncContext;
  private final ErrorSink errorSink;

  public ProjectMetadataSync(SyncContext syncContext, ProgressListener context, ComponentContext sink, ErrorSink errorSink) {
    this.syncContext = syncContext;
    this.context = context;
    this.sink = sink;
    this.errorSink = errorSink;
  }

  @Override
  public void download(JiraFacade connection) {
    syncContext.attach(connection);

    IssueCollector collector = new IssueCollector();
    connection.loadFields(collector, context, sink, syncContext.getSettings().getRequestedFields());

    Transaction transaction = syncContext.newTransaction();
    storeServerInfos(transaction, collector.getIssues());
    refreshList(transaction);

    // An auth failure while applying formats is held back so the metadata already loaded is still
    // persisted.
    AuthException authError = null;
    try {
      CustomFieldFormats.applyCustomFormats(collector.getIssues(), connection, sink, transaction);
    } catch (AuthException e) {
      authError  = e;
    }

    PersistTask task = new PersistTask(transaction, errorSink);
    // Blocks until the write completes, before any deferred error is thrown.
    syncContext.getDatabase().write(task).waitForCompletion();

    if (authError != null) {
      throw authError;
    }
  }

  @Override
  public void cancel() {
    context.stop("Cancelled");
  }

  @Override
  public void finish(SyncResult result) {
    context.complete();
  }

  @Override
  public void fail(AuthException e) {
    context.stop(e.getMessage());
    DebugLog.info(e);
  }

  public static void storeServerInfos(Transaction transaction, List issues) {
    for (Iterator iterator = issues.iterator(); iterator.hasNext();) {
      ServerInfo data = (ServerInfo) iterator.next();
      String serverId = data.getName();
      List values = data.getProperties();
      // Each info type goes to its own loader with the item name and property list.
      switch (data.getType()) {
      case SERVER_INFO:
        RecordLoader.dateFormatLoader.load(transaction, serverId, values);
        break;
      case CUSTOM_FIELDS:
        RecordLoader.fieldLoader.load(transaction, serverId, values);
        break;
      case PROJECTS:
        RecordLoader.projectLoader.load(transaction, serverId, values);
        break;
      case ISSUE_TYPES:
        RecordLoader.issueTypeLoader.load(transaction, serverId, values);
        break;
      case PRIORITIES:
        RecordLoader.priorityLoader.load(transaction, serverId, values);
        break;
      case RESOLUTIONS:
        RecordLoader.resolutionLoader.load(transaction, serverId, values);
        break;
      case STATUSES:
        RecordLoader.statusLoader.load(transaction, serverId, values);
        break;
      case COMPONENTS:
        RecordLoader.componentLoader.load(transaction, serverId, values);
        break;
      case VERSIONS:
        RecordLoader.versionLoader.load(transaction, serverId, values);
        break;
      case SECURITY_LEVELS:
        RecordLoader.securityLevelLoader.load(transaction, serverId, values);
        break;
      case GROUPS_AND_PROJECT_ROLES:
        RecordLoader.securityRoleLoader.load(transaction, serverId, values);
        break;
      case LABELS:
          RecordLoader.labelLoader.load(transaction, serverId, values);
          break;
      default:
        // Types without a loader are skipped silently.
        continue;
      }
    }
  }

  /**
   * Clears the existing sync list, then copies into it the contents of a list created under the
   * same name.
   */
  public static void refreshList(Transaction transaction) {
    ItemList list = transaction.getList(FieldNames.SYNC_LIST);
    list.clear();
    ItemList newList = transaction.createList(FieldNames.SYNC_LIST);
    list.addAll(newList);
  }
}
