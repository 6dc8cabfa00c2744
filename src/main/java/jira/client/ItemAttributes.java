package jira.client;

import java.util.Date;
import java.util.List;

import com.almworks.items.api.DBAttribute;

/**
 * Keys of the connector's items as the host knows them.
 */
public class ItemAttributes {
  /** The issue item type; views and viewers are registered for it. */
  public static final Object ISSUE = IssueSchema.TYPE;

  /** The help topic of the JIRA provider. */
  public static final HelpTopic HELP = new HelpTopic("jira");

  /** The issue's JIRA id and key. */
  public static final DBAttribute<Integer> ID = IssueSchema.ID;
  /**
   * masterOf needs both the key and the id before it treats the issue as being on the server.
   */
  public static final DBAttribute<String> KEY = DBAttribute.create("jira:issue:key", String.class);

  /** The issue's dates. */
  public static final DBAttribute<Date> CREATED = DBAttribute.create("jira:issue:created", Date.class);
  public static final DBAttribute<Date> UPDATED = DBAttribute.create("jira:issue:updated", Date.class);
  public static final DBAttribute<Date> DUE = DBAttribute.create("jira:issue:due", Date.class);
  public static final DBAttribute<Date> RESOLVED = DBAttribute.create("jira:issue:resolved", Date.class);

  /** The items the issue refers to: one each, or a list of them. */
  public static final DBAttribute<Long> STATUS = DBAttribute.create("jira:issue:status", Long.class);
  public static final DBAttribute<Long> TYPE = DBAttribute.create("jira:issue:type", Long.class);
  public static final DBAttribute<Long> PRIORITY = DBAttribute.create("jira:issue:priority", Long.class);
  public static final DBAttribute<Long> RESOLUTION = DBAttribute.create("jira:issue:resolution", Long.class);
  /**
   * These hold lists of referenced items, unlike the single-item Long attributes above.
   */
  public static final DBAttribute<List> COMPONENTS = DBAttribute.create("jira:issue:components", List.class);
  public static final DBAttribute<List> VERSIONS = DBAttribute.create("jira:issue:versions", List.class);
  public static final DBAttribute<List> FIXED_VERSIONS = DBAttribute.create("jira:issue:fixedVersions", List.class);

  /**
   * Holds only constants; the class is never instantiated.
   */
  private ItemAttributes() {
  }

  /** The assignee's user item. */
  public static final DBAttribute<Long> ASSIGNEE = DBAttribute.create("jira:issue:assignee", Long.class);

  /** The item that an entity belongs to (a component's project). */
  public static final DBAttribute<Long> owner = DBAttribute.create("jira:owner", Long.class);

  /** The parent issue of a sub-task (the parent's item). */
  public static final DBAttribute<Long> PARENT = DBAttribute.create("jira:issue:parent", Long.class);

  /**
   * The lower-case names are the same attribute objects, so id == ID and key == KEY.
   */
  public static final DBAttribute<Integer> id = ID;
  public static final DBAttribute<String> key = KEY;

  /** Step markers an upload records on the issue: moved out of a parent, uploaded, completed. */
  public static final DBAttribute<Boolean> FROM_ROOT = DBAttribute.create("jira:upload:fromRoot", Boolean.class);
  /**
   * Set as an upload progresses; FROM_ROOT, UPLOADED and COMPLETED are separate flags.
   */
  public static final DBAttribute<Boolean> UPLOADED = DBAttribute.create("jira:upload:uploaded", Boolean.class);
  public static final DBAttribute<Boolean> COMPLETED = DBAttribute.create("jira:upload:completed", Boolean.class);

  /** The issue's project and issue type, as the editor names them. */
  public static final DBAttribute<Long> PROJECT = DBAttribute.create("jira:issue:project", Long.class);
  /**
   * The same object as TYPE. Writing ISSUE_TYPE, TYPE or issueType writes one stored value.
   */
  public static final DBAttribute<Long> ISSUE_TYPE = TYPE;

  /** The issue's summary. */
  public static final DBAttribute<String> SUMMARY = DBAttribute.create("jira:issue:summary", String.class);

  /**
   * A reference to the uploaded issue of the item: its server key and id.
   * @throws UploadNotFoundException when the issue is not on the server yet
   */
  public static MasterAttribute masterOf(Item item) {
    String key = (String) item.getValue(KEY);
    Integer id = (Integer) item.getValue(ID);
    // An item with only one of the two still counts as not on the server.
    if (key == null || id == null)
      throw new UploadNotFoundException(item);
    return new ServerRef(IssueAttributes.descriptor, ID, id, KEY, key);
  }

  /** The issue's time tracking, in seconds. */
  public static final DBAttribute<Integer> ORIGINAL_ESTIMATE = DBAttribute.create("jira:issue:originalEstimate", Integer.class);
  public static final DBAttribute<Integer> REMAINING_ESTIMATE = DBAttribute.create("jira:issue:remainingEstimate", Integer.class);
  /**
   * All three are seconds; for example, two hours is 7200.
   */
  public static final DBAttribute<Integer> TIME_SPENT = DBAttribute.create("jira:issue:timeSpent", Integer.class);
  /** Marks the issue's time tracking as uploaded. */
  public static final DBAttribute<Boolean> TIME_TRACKING = DBAttribute.create("jira:issue:timeTracking", Boolean.class);
  /** Marks the issue's work logs as uploaded. */
  public static final DBAttribute<Boolean> WORKLOGS = DBAttribute.create("jira:issue:worklogs", Boolean.class);

  /**
   * A reference to the issue of the item with whatever key and id it holds (maybe none), for an
   * issue that is not found on the server.
   */
  public static MasterAttribute fallbackMaster(Item item) {
    // Unlike masterOf, this never throws: either value may be null.
    return new ServerRef(IssueAttributes.descriptor, ID, (Integer) item.getValue(ID), KEY, (String) item.getValue(KEY));
  }

  /** The issue's references as the editor's field definitions name them. */
  public static final DBAttribute<Long> priority = PRIORITY;
  /**
   * Aliases of the attributes above, not new attributes.
   */
  public static final DBAttribute<Long> resolution = RESOLUTION;
  public static final DBAttribute<Long> project = PROJECT;
  public static final DBAttribute<Long> issueType = TYPE;
}
