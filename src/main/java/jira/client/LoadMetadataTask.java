/*
 * Loads server metadata sections for a LOAD_METADATA task and tracks which sections are still
 * pending; the task counts as failed if any remain. Loaders report sections through
 * onSectionLoaded and project records through addIssues, and each is passed to the listener.
 * Records with the same project id are merged into one. Records that are new and pass the optional
 * id filter are also collected. A server info section updates the stored server version, and an
 * issue types section is kept for getIssueTypes.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class LoadMetadataTask extends IssueTask {
  private final IssueEventListener listener;
  private final Set pending;
  /**
   * True when the caller named sections; in that case isSectionLoaded ignores loadByDefault.
   */
  private final boolean explicitSections;
  private final Set allowedIds;

  /**
   * One entry per project id, merged across calls to addIssues; the listener receives this whole
   * list as the PROJECTS section.
   */
  private final List mergedIssues = Collections15.arrayList();
  /**
   * Holds only records that were new to mergedIssues and passed the allowedIds filter, in arrival
   * order.
   */
  private final List collectedIssues = Collections15.arrayList();
  private final List collectedView = Collections.unmodifiableList(collectedIssues);

  private static final ServerInfoType[] DEFAULT_SECTIONS =
      new ServerInfoType[] {
      ServerInfoType.PROJECTS,
      ServerInfoType.COMPONENTS,
      ServerInfoType.CUSTOM_FIELDS,
      ServerInfoType.ISSUE_TYPES,
      ServerInfoType.PRIORITIES,
      ServerInfoType.RESOLUTIONS,
      ServerInfoType.STATUSES,
      ServerInfoType.VERSIONS,
      ServerInfoType.SERVER_INFO,
      ServerInfoType.SECURITY_LEVELS,
      ServerInfoType.GROUPS_AND_PROJECT_ROLES,
      ServerInfoType.LABELS
    };

  private List issueTypes;

  public LoadMetadataTask(IssueContext context, IssueEventListener listener, ProgressListener progress,
    ComponentContext componentContext, Set allowedIds, ServerInfoType ... sections)
  {
    super(TaskKind.LOAD_METADATA, context, progress, componentContext);
    this.listener = listener;
    // A null or empty section array falls back to DEFAULT_SECTIONS.
    explicitSections = sections != null && sections.length != 0;
    pending = Collections15.hashSet(explicitSections ? sections : DEFAULT_SECTIONS);
    this.allowedIds = allowedIds;
  }

  public Set getPendingSections() {
    return Collections.unmodifiableSet(pending);
  }

  @Override
  protected void onFinish() {
    listener.finish();
  }

  @Override
  protected void onStart() {
    listener.reset();
  }

  public void removeSection (ServerInfoType type) {
    // PROJECTS leaves the pending set only through addIssues, as this assertion enforces.
    assert type != ServerInfoType.PROJECTS : type;
    pending.remove(type);
  }

  public void onSectionLoaded(ServerInfo info) {
    ServerInfoType type = info.getType();
    assert type != ServerInfoType.PROJECTS : info;
    listener.onSectionLoaded(info);
    pending.remove(type);
    // The version is written to the auth context's state storage only when it can be derived from
    // this info.
    if (type == ServerInfoType.SERVER_INFO) {
      JiraVersion version = JiraVersion.fromServerInfo(info);
      if (version != null)
        context.getAuthContext().getStateStorage().put(AttributeKeys.VERSION, version);
    } else if (type == ServerInfoType.ISSUE_TYPES) {
      issueTypes = Collections.unmodifiableList(info.getProperties());
    }
  }

  @Override
  protected boolean shouldContinue() {
    // Every step runs whatever has loaded; success is judged afterwards by hasFailed.
    return true;
  }

  @Override
  protected boolean hasFailed() {
    return pending.size() > 0;
  }

  /**
   * Returns whether a section should still be loaded. With explicit sections, only a pending
   * section qualifies; otherwise a pending section or loadByDefault qualifies.
   */
  public boolean isSectionLoaded(ServerInfoType type, boolean loadByDefault) {
    if (explicitSections)
      return pending.contains(type);
    return pending.contains(type) || loadByDefault;
  }

  public void addIssues(Collection issues) {
    for (Iterator ii = issues.iterator(); ii.hasNext();) {
      ConfigBase config = (ConfigBase) ii.next();
      boolean newIssue = mergeIssue(config);
      if (newIssue && matchesFilter(allowedIds, config))
        collectedIssues.add(config);
    }
    // An empty batch sends nothing and leaves PROJECTS pending; otherwise the listener gets the
    // whole merged list, not just this batch.
    if (issues.isEmpty() == false) {
      listener.onSectionLoaded(new ServerInfo(ServerInfoType.PROJECTS, mergedIssues));
      pending.remove(ServerInfoType.PROJECTS);
    }
  }


  /**
   * Merges <code>source</code> into <code>mergedIssues</code>, returning <code>true</code> if
   * <code>source</code> project is not found in <code>mergedIssues</code>.
   * @return <code>true</code> if <code>source</code> project is not found in <code>mergedIssues</code>
   */
  private boolean mergeIssue(ConfigBase source) {
    // A record without a project id is skipped and counts as not new.
    Object projectId = source.get(ProjectKeys.idKey);
    if (projectId == null) {
      assert false;
      return false;
    }

    boolean merged = false;
    for (Iterator ii = mergedIssues.iterator(); ii.hasNext();) {
      ConfigBase issue = (ConfigBase) ii.next();
      if (!projectId.equals(issue.getValue(ProjectKeys.idKey)))
        continue;
      Set sourceKeys = source.keySet();
      for (Iterator ki = sourceKeys.iterator(); ki.hasNext();) {
        TypedKey key = (TypedKey) ki.next();
        Object value = source.get(key);
        // Example: an existing name "A" is replaced by an incoming "B", but an incoming "" is
        // ignored; the two project URL keys are filled only when blank and never replaced.
        if (isBlank(value))
          continue;
        Object oldValue = issue.get(key);
        if (!Util.equals(value, oldValue) && (isBlank(oldValue) || shouldOverwrite(key, oldValue, value)))
          issue.set(key, value);
      }
      merged = true;
      break;
    }
    // A new record is stored itself once its blank values are removed; the key array is a
    // snapshot, so removing from the record does not disturb the loop.
    if (!merged) {
      Set keys = source.keySet();
      TypedKey[] array = (TypedKey[]) keys.toArray(new TypedKey[keys.size()]);
      for (int i = 0; i < array.length; i++) {
        TypedKey key = array[i];
        if (isBlank(source.get(key)))
          source.remove(key);
      }
      mergedIssues.add(source);
    }
    return !merged;
  }

  private boolean shouldOverwrite(TypedKey key, Object oldValue, Object value) {
    return !(key == ProjectKeys.projectSiteUrl || key == ProjectKeys.projectUrl);
  }

  /**
   * If <code>set</code> is <code>null</code>, returns <code>true</code>. Otherwise, checks JIRA project id in
   * <code>issue</code> and returns <code>true</code> if <code>set</code> contains the id. Returns <code>false</code>
   * otherwise.
   * @return if <code>set</code> is null, <code>true</code>, otherwise if <code>set</code> contains JIRA project id
   * saved in <code>issue</code>
   */
  private static boolean matchesFilter(Set set, ConfigBase issue) {
    if (set == null)
      return true;
    // The id is stored as text; if Util.toInt gives -1 the record fails the filter. set.contains
    // boxes the id as an Integer, so allowedIds must hold Integer values.
    String s = (String) issue.getValue(ProjectKeys.idKey);
    int id = Util.toInt(s, -1);
    return id != -1 && set.contains(id);
  }

  private boolean isBlank(Object value) {
    // Null and empty strings count as blank; whitespace-only strings do not.
    return value == null || value instanceof String && ((String) value).length() == 0;
  }

  public List getCollectedIssues() {
    return collectedView;
  }

  public List getIssueTypes() {
    return issueTypes;
  }
}
