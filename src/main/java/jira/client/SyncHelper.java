package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * One part of a sync pass of a connection: it runs the pass's server requests through the
 * connection's JiraFacade and reports its share of the progress and its status text.
 */
public class SyncHelper {
  private final JiraFacade facade;
  private final ComponentContext context;
  /**
   * Fraction of the whole pass that this part stands for; a top part has 1.0.
   */
  private final double share;
  private String status;
  private boolean done;

  public SyncHelper(JiraFacade facade, ComponentContext context) {
    this(facade, context, 1.0);
  }

  private SyncHelper(JiraFacade facade, ComponentContext context, double share) {
    this.facade = facade;
    this.context = context;
    this.share = share;
  }

  /**
   * A part that takes the given fraction of this part's progress.
   */
  public SyncHelper subTask(double fraction) {
    // Shares multiply: a 0.5 part of a 0.4 part has a share of 0.2.
    return new SyncHelper(facade, context, share * fraction);
  }

  public double getShare() {
    return share;
  }

  /**
   * Status and done are set and read under this object's lock, so every thread sees the latest
   * values.
   */
  public synchronized void setStatus(String status) {
    this.status = status;
  }

  public synchronized String getStatus() {
    return status;
  }

  public synchronized void done() {
    done = true;
  }

  public synchronized boolean isDone() {
    return done;
  }

  /**
   * The issue as its pages on the server show it.
   */
  public IssueData peekIssuePages(int issueId) {
    return facade.peekIssuePages(issueId, context);
  }

  /**
   * The issue with the key from the XML search, or null when the server has none.
   */
  public IssueData loadIssueXml(String key) {
    // One query holding a single criterion, the key.
    Collection<SearchCriterion> query = Collections.singletonList(SearchQueries.forIssueKeys(Collections.singletonList(key)));
    List issues = load(Collections.singletonList(query), 1);
    // An empty result means the server has no such issue; when there are several results, only the
    // first is returned.
    return issues.isEmpty() ? null : (IssueData) issues.get(0);
  }

  /**
   * The issues that match any of the queries; each query is a collection of criteria that must
   * all hold.
   */
  public List searchIssues(Collection queries) {
    return load(queries, 0);
  }

  private List load(Collection queries, int batchSize) {
    // Issues are kept in the order onIssue receives them; reset, finish and section events are
    // ignored.
    final List result = Collections15.arrayList();
    facade.loadIssues(queries, new IssueEventListener() {
      public void reset() {
      }

      public void finish() {
      }

      public void onIssue(IssueData issueData) {
        result.add(issueData);
      }

      public void onSectionLoaded(ServerInfo info) {
      }
    }, null, batchSize, context, null);
    return result;
  }

  // Upload side: the names the upload steps use for the same part and status.

  public SyncHelper subRequest(double fraction) {
    // subRequest, subtask and part are all subTask under other names.
    return subTask(fraction);
  }

  public SyncHelper subtask(double fraction) {
    return subTask(fraction);
  }

  public SyncHelper part(double fraction) {
    return subTask(fraction);
  }

  /**
   * Equal parts, one for each of count steps.
   */
  public SyncHelper[] split(int count) {
    // A count of 3 gives three parts of a third each; 0 gives an empty array, and a negative count
    // throws NegativeArraySizeException.
    SyncHelper[] parts = new SyncHelper[count];
    for (int i = 0; i < count; i++)
      parts[i] = subTask(1.0 / count);
    return parts;
  }

  public void finish() {
    done();
  }

  /**
   * Title, message and activity all set the one status text, so the last call wins.
   */
  public void setTitle(String title) {
    setStatus(title);
  }

  public void setMessage(String message) {
    setStatus(message);
  }

  public void setActivity(String activity) {
    setStatus(activity);
  }

  public ProgressListener progress() {
    // Each call makes a new listener that is not tied to this part's share.
    return new ProgressListener();
  }

  public IssueData loadIssue(String key) {
    // Like loadIssueXml, this gives null when the server has no such issue.
    return loadIssueXml(key);
  }

  public void updateIssue(String issueKey, AuthException previous, IssueLoadListener listener) {
    facade.updateIssue(issueKey, previous, context, listener);
  }

  public void assignIssue(int issueId, String assignee, AuthException previous) {
    facade.assignIssue(issueId, assignee, previous, context);
  }

  public void createIssue(AuthException previous, IssueLoadListener listener) {
    facade.createIssue(previous, context, listener);
  }

  public void createSubtask(String parentKey, int parentId, AuthException previous, IssueLoadListener listener) {
    facade.createSubTask(parentKey, parentId, previous, context, listener);
  }

  /**
   * Sets or clears watching or voting of the current user.
   */
  public void uploadToggle(int issueId, boolean watch, boolean value, AuthException previous) {
    facade.setWatchingOrVote(issueId, watch, value, previous, context);
  }

  public void uploadSet(int issueId, java.util.Collection watchers, boolean add, AuthException previous) {
    facade.updateWatchers(issueId, watchers, add, previous, context);
  }

  /**
   * A helper for one issue's sync through the facade; the progress is the caller's.
   */
  public static SyncHelper createHelper(JiraFacade facade, ComponentContext context, ProgressListener progress) {
    return new SyncHelper(facade, context);
  }

  /**
   * Moves a sub-task to another issue type.
   */
  public void moveFromRoot(int issueId, String issueKey, AuthException previous, IssueLoadListener listener) {
    facade.moveSubTask(issueId, issueKey, previous, context, listener);
  }

  /**
   * Moves an issue to another project and type.
   */
  public void move(int issueId, String issueKey, AuthException previous, IssueLoadListener listener) {
    facade.moveIssue(issueId, issueKey, previous, context, listener);
  }

  /**
   * The issue's work logs and the user's work log permissions; null on servers without work log
   * support.
   */
  public QueryOptions loadWorklogs(String issueKey) {
    // Passes a fresh progress listener.
    return facade.loadWorklogs(issueKey, progress(), context);
  }

  /**
   * Adds a work log to the issue.
   *
   * @param remainingMs the new remaining estimate, or null to adjust or retain it
   * @return the server id of the new work log, or null
   */
  public Integer createWorklog(String issueKey, Date startDate, long timeSpentMs, Long remainingMs,
    boolean autoAdjust, String comment, VisibilityLevel visibility, AuthException previous)
  {
    return facade.addWorkLog(issueKey, startDate, timeSpentMs, remainingMs, autoAdjust, comment, visibility,
      previous, context);
  }

  public void updateWorklog(int worklogId, Date startDate, long timeSpentMs, Long remainingMs,
    boolean autoAdjust, String comment, VisibilityLevel visibility, AuthException previous)
  {
    facade.editWorkLog(worklogId, startDate, timeSpentMs, remainingMs, autoAdjust, comment, visibility,
      previous, context);
  }

  public void deleteWorklog(int worklogId, Long remainingMs, boolean autoAdjust, AuthException previous) {
    facade.deleteWorkLog(worklogId, remainingMs, autoAdjust, previous, context);
  }

  /**
   * Whether new issues are created through the web forms first; a create that surely failed there
   * is tried again through SOAP (createIssueWithoutChangeLog).
   */
  public boolean isChangeLogEnabled() {
    // Always true, so new issues always go through the web forms first.
    return true;
  }

  public void createIssueWithoutChangeLog(AuthException previous, IssueLoadListener listener) {
    facade.createIssueSoap(previous, context, listener);
  }

  public void createLink(int issueId, String linkedIssueKey, String linkTypeName, AuthException previous) {
    facade.createLink(issueId, linkedIssueKey, linkTypeName, previous, context);
  }

  /**
   * Removes the link of the type from the source issue to the target issue.
   */
  public void deleteLink(int sourceIssueId, int targetIssueId, int linkTypeId, AuthException previous) {
    facade.deleteLink(sourceIssueId, targetIssueId, linkTypeId, previous, context);
  }

  /**
   * Applies the workflow action to the issue; the listener gets the server's answer.
   */
  public void runAction(String issueKey, int actionId, AuthException previous, IssueLoadListener listener) {
    facade.applyWorkflowAction(issueKey, actionId, previous, context, listener);
  }

  /**
   * Makes the issue a sub-task of the new parent, or a plain issue when the new parent key is null.
   */
  public void setParent(int issueId, String issueKey, String newParentKey, AuthException previous,
    IssueLoadListener listener)
  {
    facade.convertToSubTask(issueId, issueKey, newParentKey, previous, context, listener);
  }

  public void changeParent(int issueId, String issueKey, String newParentKey, AuthException previous,
    IssueLoadListener listener)
  {
    facade.changeParent(issueId, issueKey, newParentKey, previous, context, listener);
  }

  /**
   * Attaches the file to the issue under the name (the form route).
   */
  public void addAttachment(int issueId, java.io.File file, String name) {
    // The facade gets null where other requests pass the previous error.
    facade.addAttachment(issueId, file, name, null, context);
  }

  public void addComment(String issueKey, String text) {
    facade.addComment(issueKey, text, null, null, context);
  }

  public void editComment(int commentId, String text, VisibilityLevel visibility) {
    facade.editComment(commentId, text, visibility, null, context);
  }

  public JiraFacade getFacade() {
    return facade;
  }

  /**
   * The ids of the custom fields the user may edit on the issue.
   */
  public List getEditableFields(String issueKey) {
    return facade.getEditableFields(issueKey, context);
  }
}
