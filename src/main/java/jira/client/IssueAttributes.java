package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

import java.util.List;
import java.util.Set;

/**
 * Attributes of the local issue item that the uploads read; those ItemAttributes already has are
 * the same attributes.
 */
public class IssueAttributes {
  /**
   * These aliases are the very same objects as in ItemAttributes, not copies under new names.
   */
  public static final DBItemType ITEM_TYPE = IssueSchema.TYPE;
  public static final DBAttribute<Integer> ID = ItemAttributes.ID;
  public static final DBAttribute<String> KEY = ItemAttributes.KEY;
  public static final DBAttribute<java.util.Date> UPDATED = ItemAttributes.UPDATED;
  public static final DBAttribute<Long> PRIORITY = ItemAttributes.PRIORITY;
  public static final DBAttribute<Long> RESOLUTION = ItemAttributes.RESOLUTION;
  /**
   * ISSUE_TYPE and TYPE below are both ItemAttributes.TYPE.
   */
  public static final DBAttribute<Long> ISSUE_TYPE = ItemAttributes.TYPE;
  public static final DBAttribute<List> COMPONENTS = ItemAttributes.COMPONENTS;
  public static final DBAttribute<List> AFFECTS_VERSIONS = ItemAttributes.VERSIONS;
  public static final DBAttribute<List> FIX_VERSIONS = ItemAttributes.FIXED_VERSIONS;

  /**
   * Each attribute is identified by its id string; a changed string names a different attribute.
   */
  public static final DBAttribute<Long> PROJECT = DBAttribute.create("jira:issue:project", Long.class);
  public static final DBAttribute<Long> SECURITY_LEVEL = DBAttribute.create("jira:issue:securityLevel", Long.class);
  public static final DBAttribute<Long> ASSIGNEE = ItemAttributes.ASSIGNEE;
  public static final DBAttribute<String> SUMMARY = DBAttribute.create("jira:issue:summary", String.class);
  public static final DBAttribute<String> DESCRIPTION = DBAttribute.create("jira:issue:description", String.class);
  public static final DBAttribute<String> ENVIRONMENT = DBAttribute.create("jira:issue:environment", String.class);
  public static final DBAttribute<Integer> ORIGINAL_ESTIMATE = DBAttribute.create("jira:issue:originalEstimate", Integer.class);
  /** The due date as a day index. */
  public static final DBAttribute<Integer> DUE_DATE = DBAttribute.create("jira:issue:dueDay", Integer.class);

  public static final DBAttribute<Boolean> VOTED = DBAttribute.create("jira:issue:voted", Boolean.class);
  public static final DBAttribute<Boolean> VOTE_MARK = DBAttribute.create("jira:issue:voteMark", Boolean.class);
  public static final DBAttribute<Integer> VOTE_COUNT = DBAttribute.create("jira:issue:voteCount", Integer.class);
  public static final DBAttribute<Boolean> WATCHING = DBAttribute.create("jira:issue:watching", Boolean.class);
  /** The watchers' user items. */
  public static final DBAttribute<Set> WATCHERS = DBAttribute.create("jira:issue:watcherUsers", Set.class);
  public static final DBAttribute<Boolean> WATCH_MARK = DBAttribute.create("jira:issue:watchMark", Boolean.class);
  /** Marks the issue's workflow transitions as uploaded. */
  public static final DBAttribute<Boolean> TRANSITION = DBAttribute.create("jira:issue:transition", Boolean.class);

  private IssueAttributes() {
  }

  /** The ids of the server fields that hold an issue's parent. */
  public static final java.util.Collection FIELD_IDS = java.util.Collections.unmodifiableList(java.util.Arrays.asList("parent"));

  /**
   * True when the server data names a parent (by key or id).
   */
  public static boolean isSubtask(IssueData issue) {
    // Either the parent key or the parent id is enough to make a sub-task.
    return issue.getValue(IssueField.parent) != null || issue.getValue(IssueField.parentId) != null;
  }

  /**
   * True when the server data names no parent.
   */
  public static boolean isUnset(IssueData issue) {
    return !isSubtask(issue);
  }

  /**
   * True when the issue's parent is the given one: compared by id when both ids are known, else by
   * key.
   */
  public static boolean matches(IssueData issue, Integer parentId, String parentKey) {
    // The parent id value must be an Integer, or the cast fails.
    Integer id = (Integer) issue.getValue(IssueField.parentId);
    // Ids decide when both are known. Id 10 against 11 gives false even if the keys agree.
    if (id != null && parentId != null)
      return id.equals(parentId);
    String key = (String) issue.getValue(IssueField.parent);
    // A null parent key never matches, not even another null.
    return key != null && key.equals(parentKey);
  }

  /**
   * An issue as named by link uploads: its server id and key.
   */
  public static final MasterAttribute descriptor = MasterAttribute.begin("types.issue").build();
  /**
   * These must stay after descriptor. Static fields initialize in order, so moving them earlier
   * would pass a null descriptor.
   */
  public static final LinkAttribute<Integer> id = LinkAttribute.id("issue.id", descriptor);
  public static final LinkAttribute<String> key = LinkAttribute.text("issue.key", descriptor);

  /** The issue item type, as work log sync finds issues by key. */
  public static final DBItemType ISSUE = ITEM_TYPE;

  /** The parent issue of a sub-task and the issue type, as a local draft holds them. */
  public static final DBAttribute<Long> PARENT = ItemAttributes.PARENT;
  public static final DBAttribute<Long> TYPE = ItemAttributes.TYPE;

  /**
   * The parent issue the server data names, or null when the issue is not a sub-task.
   */
  public static MasterAttribute getParent(IssueData issue) {
    if (issue == null || !isSubtask(issue))
      return null;
    // Either the id or the key may be null here, but not both, since isSubtask checked for one.
    return new ServerRef(descriptor, ID, (Integer) issue.getValue(IssueField.parentId), KEY,
      (String) issue.getValue(IssueField.parent));
  }

  /**
   * An issue reference as messages name it: its key, else its id.
   */
  public static String describe(MasterAttribute issue) {
    if (issue == null)
      return "(none)";
    Object key = issue.getValue(KEY);
    // With neither key nor id, this gives "null".
    return key != null ? String.valueOf(key) : String.valueOf(issue.getValue(ID));
  }

  /** The custom field items the user may edit on the issue. */
  public static final DBAttribute<List> EDITABLE_FIELDS = DBAttribute.create("jira:issue:editableFields", List.class);

  /** On the connection item: the default values of new issues, by attribute. */
  public static final DBAttribute<java.util.Map> DEFAULT_VALUES = DBAttribute.create("jira:connection:defaultValues", java.util.Map.class);
}
