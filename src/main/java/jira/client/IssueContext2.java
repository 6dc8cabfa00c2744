/*
 * Holds the state of one issue during an upload: the cached issue (IssueState), a clock that gives
 * the item time and a data version, typed values, pending upload steps and per-action flags. Every
 * load goes through loadIssueInternal, which either reloads from a remote origin or resolves data
 * already at hand against the cache. Events are built into IssueSyncEvent objects and handed to
 * the change log under the clock time. The same time also keys removal and change marks in the
 * change log, so one context stands for one item.
 */
package jira.client;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class IssueContext2 implements MutableIssueEnvironment, ActionStateSink {
  public static final TypedKey<Boolean> CREATED_CHECK_KEY = TypedKey.create("createdCheck");
  private final IssueState issueState = new IssueState();
  private final IssueChangeLog changeLog;
  private final Map values = Collections15.hashMap();
  private final ItemClock clock;
  private final List<UploadStep> pendingChanges = Collections15.arrayList();
  /**
   * Each action maps to TRUE or to null; the key set keeps every action ever flagged, including
   * disabled ones.
   */
  private final Map<UploadAction, Boolean> valueFlags = Collections15.hashMap();


  public IssueContext2(long time, IssueChangeLog changeLog) {
    this.changeLog = changeLog;
    this.clock = new ItemClock(time);
  }

  public void addChange(UploadStep uploadStep) {
    // Null steps are ignored.
    if (uploadStep != null)
      pendingChanges.add(uploadStep);
  }

  @Override
  public void setActionEnabled(UploadAction action, boolean enable) {
    // A disabled action, or one with no targets, stays in the map with a null value.
    // getFlaggedValues still lists it, and getFlaggedNull returns it.
    valueFlags.put(action, (!enable || action.getTargets().isEmpty()) ? null : Boolean.TRUE);
  }

  @Override
  public void putValue(TypedKey key, Object value) {
    key.putTo(values, value);
  }

  @Override
  public Object getValue(TypedKey key) {
    return key.getFrom(values);
  }

  @Override
  public IssueChangeLog getChangeLog() {
    return changeLog;
  }

  @Override
  public long getTime() {
    return clock.getTime();
  }

  public ItemClock getClock() {
    return clock;
  }

  @Override
  public IssueData getIssue() {
    return issueState.getIssueData();
  }

  public String getIssueKey() {
    return issueState.getIssueKey();
  }

  public int getIssueId() {
    return issueState.getIssueId();
  }

  public String requireIssueKey() {
    String key = getIssueKey();
    if (key == null)
      throw new MoveFailedException("Missing issue key", "Missing issue key", "Missing issue key", ErrorCategory.MISSING_DATA);
    return key;
  }

  public int requireIssueId() {
    int id = getIssueId();
    // IssueState uses -1 for an id that is not yet bound.
    if (id < 0)
      throw new MoveFailedException("Missing issue id", "Missing issue id", "Missing issue id", ErrorCategory.MISSING_DATA);
    return id;
  }

  public int ensureIssueId(SyncHelper syncHelper) {
    // When the id is unknown, one load is tried. A null result fails as not loadable; a load that
    // still leaves no id fails as missing data.
    if (getIssueId() < 0)
      if (loadIssueWithFieldArray(syncHelper, null, false) == null)
        throw new MoveFailedException("", "Cannot load issue", "Cannot load issue", ErrorCategory.GENERIC_UPDATE);
    int id = getIssueId();
    if (id < 0)
      throw new MoveFailedException("Missing issue id", "Missing issue id", "Missing issue id", ErrorCategory.MISSING_DATA);
    return id;
  }

  public void bindIssue(int id, String key) {
    DebugLog.assertTrue(key != null, "Missing issue key", id);
    issueState.bindIssue(id, key);
  }

  public List getPendingChanges() {
    return Collections.unmodifiableList(pendingChanges);
  }

  @Override
  public void addEvent(IssueEnvironmentCategory category, String action, String logDetails) {
    if (category == null)
      category = IssueEnvironmentCategory.DEFAULT;
    String issueKey = getIssueKey();
    // A placeholder key is used for events raised before the issue is bound.
    if (issueKey == null)
      issueKey = "<new issue>";
    JiraConnection connection = changeLog.getConnection();
    changeLog.submitTransaction(
      new IssueSyncEvent(
        getTime(), issueKey,
        System.currentTimeMillis(), connection.getConnectionId(), connection.getConnectionName(),
        action, logDetails, category));
  }

  public void addEventSameText(IssueEnvironmentCategory category, String action) {
    addEvent(category, action, action);
  }

  public void addError(AuthException authException) {
    if (authException == null)
      return;
    // The category comes from the exception, and the short and long messages become action and
    // details.
    addEvent(FailureReason.categoryOf(authException), authException.getShortMessage(), authException.getLongMessage());
  }

  public void removeIssue() {
    changeLog.removeIssue(getTime());
  }

  public boolean isRemoved() {
    return changeLog.isRemoved(getTime());
  }

  public Set<UploadAction> getFlaggedValues() {
    return Collections.unmodifiableSet(valueFlags.keySet());
  }

  public Iterable<UploadAction> getFlaggedNonNull() {
    Set<Map.Entry<UploadAction, Boolean>> entries = valueFlags.entrySet();
    // Keeps entries whose value is non-null, that is, enabled actions with targets, and yields
    // their actions.
    Iterable<Map.Entry<UploadAction, Boolean>> nonNull = IterableUtils.filter(entries, IterableUtils.compose(ElementFilter.notNull().fun(), EntryFunctions.VALUE));
    return IterableUtils.map(nonNull, EntryFunctions.key());
  }

  public Iterable<UploadAction> getFlaggedNull() {
    return IterableUtils.map(
      IterableUtils
        .filter(valueFlags.entrySet(), IterableUtils.compose(ElementFilter.isNull().fun(), EntryFunctions.VALUE)),
      EntryFunctions.key());
  }

  public UploadContext createUpload(List<? extends UploadAction> actions) {
    // The list is wrapped as an unmodifiable view, so changes the caller makes to it still show
    // through.
    return new UploadContext(this, Collections.unmodifiableList(actions));
  }

  public IssueData loadIssue(SyncHelper syncHelper) {
    return loadIssueWithFieldArray(syncHelper, null, false);
  }

  public void markDirty() {
    issueState.markDirty();
  }

  public IssueData loadIssueWithFields(IssueData issue, SyncHelper syncHelper, IssueField... fields) {
    return loadIssueWithFieldArray(syncHelper, issue, false, fields);
  }

  public IssueData loadIssueForFields(SyncHelper syncHelper, IssueData issue, boolean forced, Iterable<? extends UploadAction> actions) {
    // The fields asked for are the union of the field ids of all actions.
    Set<IssueField> fields = Collections15.hashSet();
    for (UploadAction action : actions) {
      fields.addAll(action.getFieldIds());
    }
    return loadIssueInternal(syncHelper, issue, forced, fields);
  }

  public IssueData loadIssueWithFieldArray(SyncHelper syncHelper, IssueData issue, boolean forced, IssueField... fields) {
    return loadIssueInternal(syncHelper, issue, forced, Collections15.hashSet(fields));
  }

  /**
   * Reloads from a remote origin when there is no data, when the own data is stale or dirty, when
   * unforced fields are asked for, or when the current origin is missing or lacks the asked fields;
   * otherwise resolves the given data. The helper is always marked done.
   */
  private IssueData loadIssueInternal(SyncHelper syncHelper, IssueData issue, boolean forced, Set<IssueField> fields) {
    try {
      // An explicitly given issue takes precedence over the cached one.
      IssueData current = issue == null ? getIssue() : issue;
      IssueOrigin currentOrigin = current == null ? null : current.getOrigin();
      IssueOrigin requiredOrigin = IssueState.selectOrigin(fields, currentOrigin);
      int currentVersion = clock.getVersion();
      // A reload is requested when there is no data, or when no issue was given and the cache is
      // stale or fields are asked without forcing. For example, a cached issue asked for field X
      // unforced always reloads.
      boolean requestOrigin = current == null || (issue == null && (issueState.isStale(currentVersion) || (!fields.isEmpty() && !forced)));
      // The origin is bad when it is unknown or differs from the one selectOrigin chose for the
      // fields.
      boolean currentOriginIsBad = currentOrigin == null || currentOrigin != requiredOrigin;
      if (requestOrigin || currentOriginIsBad) {
        requiredOrigin = chooseOrigin(requiredOrigin, currentOrigin, requestOrigin);
        // Loading from an origin uses the cached key or id, not the given data.
        return issueState.loadFromOrigin(requiredOrigin, syncHelper, currentVersion);
      } else
        return issueState.loadIssue(current, syncHelper, currentVersion);

    } finally {
      // The helper is marked done even when loading throws.
      syncHelper.done();
    }
  }

  private static IssueOrigin chooseOrigin(IssueOrigin requiredOrigin, IssueOrigin currentOrigin, boolean requestOrigin) {
    // nextOrigin turns the selected origin into one that can be loaded.
    IssueOrigin destination = IssueState.nextOrigin(requiredOrigin);
    // Without a requested reload, a full-details load is cut to the missing half: current XML data
    // gets the pages, and current page data gets XML, and resolveIssue then combines the two.
    if (!requestOrigin && destination == IssueOrigin.XML_WITH_DETAILS) {
      if (currentOrigin == IssueOrigin.XML)
        destination = IssueOrigin.PEEK_AT_ISSUE_PAGES;
      if (currentOrigin == IssueOrigin.PEEK_AT_ISSUE_PAGES)
        destination = IssueOrigin.XML;
    }
    return destination;
  }

  public void markChanged(boolean wasNew) {
    changeLog.markChanged(getTime(), wasNew);
  }
}
