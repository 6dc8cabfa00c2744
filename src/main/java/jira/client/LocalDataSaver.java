/*
 * Resolves problem items found in a pending transaction, such as projects, versions, components
 * and groups, by downloading the server metadata they depend on, then writes the transaction
 * through ProblemChecker. Callers add items with addIssues and then call save. save first hands
 * each item to the handler registered for its type. The handlers fill projectKeys, issueIds and
 * problemInfoTypes. Project keys are then resolved to ids through the local database, and projects
 * are reloaded from the server when needed. Metadata for the collected ids is stored, and finally
 * the blocking ProblemChecker write runs.
 */
package jira.client;

import com.almworks.items.api.DBPriority;
import com.almworks.items.api.DBResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

class LocalDataSaver {
  /**
   * Type to handler map, also read by ProblemChecker to find handlers for changed items.
   */
  static final Map staticHandlers;
  static {
    HashMap map = Collections15.hashMap();
    map.put(ProjectFields.PROJECT_TYPE, ProblemHandler.fakeProjectHandler);
    map.put(VersionFields.VERSION_TYPE, ProblemHandler.fakeVersionHandler);
    map.put(ComponentFields.COMPONENT_TYPE, ProblemHandler.fakeComponentHandler);
    map.put(GroupFields.GROUP_TYPE, ProblemHandler.fakeGroupHandler);
    staticHandlers = map;
  }

  private final JiraFacade connection;
  final Transaction transaction;
  private final SyncContext context;
  private final List pendingIssues = Collections15.arrayList();
  /**
   * Holds project ids, from handlers directly or from key resolution.
   */
  private final Set issueIds = Collections15.hashSet();
  /**
   * Holds project refs that had no id and still need key lookup.
   */
  private final Set projectKeys = Collections15.hashSet();
  private final Set problemInfoTypes = Collections15.hashSet();
  private final ErrorSink syncProgress;

  public LocalDataSaver(JiraFacade connection, Transaction transaction, SyncContext context, ErrorSink syncProgress) {
    this.connection = connection;
    this.transaction = transaction;
    this.context = context;
    this.syncProgress = syncProgress;
  }

  void addIssues(Collection issues) {
    pendingIssues.addAll(issues);
  }

  DBResult save() {
    handleProblems();
    boolean gotNulls = false;
    // Example: two project refs without ids and no PROJECTS request. The keys are looked up
    // locally. If one key is unknown, projects are reloaded from the server and the lookup runs
    // again; the second lookup's null result is ignored. When PROJECTS is already requested,
    // projects are reloaded without any key lookup.
    if (!projectKeys.isEmpty()) {
      if (!problemInfoTypes.contains(ServerInfoType.PROJECTS)) {
        gotNulls = resolveProjectIds();
      }
    }

    if (problemInfoTypes.contains(ServerInfoType.PROJECTS) || gotNulls) {
      storeProjects();
      if (gotNulls) {
        resolveProjectIds();
      }
    }

    // Server metadata is fetched only when at least one project id was collected.
    if (!issueIds.isEmpty()) {
      storeIssueIds();
    }

    ProblemChecker problemChecker = new ProblemChecker(transaction, syncProgress);
    DBResult result = context.getDatabase().write(problemChecker);
    // Blocks until the write finishes; ProblemChecker cancels it if problems remain.
    result.waitForCompletion();
    return result;
  }

  public void addProjectProblem(ItemRef project) {
    Integer projectId = (Integer) project.get(ProjectFields.PROJECT_ID);
    // A project with an id is used directly; one without an id is kept for lookup by key.
    if (projectId != null) {
      issueIds.add(projectId);
    } else {
      projectKeys.add(project);
    }
  }

  public void addInfoType(ServerInfoType infoType) {
    problemInfoTypes.add(infoType);
  }

  private boolean resolveProjectIds() {
    Set projectKeys = collectProjectKeys();
    ProjectIdResolver resolver = new ProjectIdResolver(this, projectKeys);
    // Blocking background read; null entries mark keys with no local project.
    Collection ids = (Collection) context.getDatabase().read(DBPriority.BACKGROUND, resolver).waitForCompletion();
    boolean haveNull = false;
    for (Iterator it = ids.iterator(); it.hasNext();) {
      Integer id = (Integer) it.next();
      if (id != null)
        issueIds.add(id);
      else
        haveNull = true;
    }
    return haveNull;
  }

  private Set collectProjectKeys() {
    if (projectKeys.isEmpty())
      return Collections.emptySet();
    // Linked set drops duplicate keys and keeps insertion order.
    Set set = Collections15.linkedHashSet();
    for (Iterator iterator = projectKeys.iterator(); iterator.hasNext();) {
      ItemRef nullProject = (ItemRef) iterator.next();
      String projectKey = (String) nullProject.get(ProjectFields.PROJECT_KEY);
      if (projectKey != null)
        set.add(projectKey);
      else {
        DebugLog.warn("Missing project key", nullProject);
        // A project ref with neither id nor key cannot be resolved, so the save aborts.
        throw cannotStoreError();
      }
    }
    return set;
  }

  private void storeIssueIds() {
    IssueCollector collector = new IssueCollector();
    ArrayList list = Collections15.arrayList();
    list.addAll(problemInfoTypes);
    // PROJECTS is always requested alongside the recorded info types.
    if (!list.contains(ServerInfoType.PROJECTS)) {
      list.add(ServerInfoType.PROJECTS);
    }
    connection.loadFields(collector, null, null, issueIds, (ServerInfoType[]) list.toArray(new ServerInfoType[list.size()]));
    storeIssues(collector.getIssues());
  }

  private void storeIssues(List issues) {
    // Uses a fresh transaction, separate from the one being saved, and waits for its write.
    Transaction transaction = context.newTransaction();
    ProjectMetadataSync.storeServerInfos(transaction, issues);
    PersistTask task = new PersistTask(transaction, syncProgress);
    DBResult result = context.getDatabase().write(task);
    result.waitForCompletion();
  }

  private void storeProjects() {
    IssueCollector collector = new IssueCollector();
    connection.loadFields(collector, ServerInfoType.PROJECTS);
    storeIssues(collector.getIssues());
  }

  private void handleProblems() {
    for (Iterator iterator = pendingIssues.iterator(); iterator.hasNext();) {
      ItemRef item = (ItemRef) iterator.next();
      ItemType type = item.getType();
      // A type with no registered handler aborts the save before any server call.
      ProblemHandler handler = (ProblemHandler) staticHandlers.get(type);
      if (handler != null)
        handler.handle(this, item);
      else {
        DebugLog.warn("Unknown problem", type, type.getTypeId(), item);
        throw cannotStoreError();
      }
    }
  }

  static ClientException cannotStoreError() {
    return new ClientException("Can not store data in local database");
  }
}
