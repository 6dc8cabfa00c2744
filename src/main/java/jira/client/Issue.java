package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

/**
 * The stored issue entity: its item type and server id.
 */
public class Issue {
  public static final DBItemType DB_TYPE = IssueSchema.TYPE;
  public static final DBAttribute<Integer> ID = IssueSchema.ID;

  public static final DBAttribute<String> KEY = ItemAttributes.KEY;
  public static final DBAttribute<Long> PROJECT = ItemAttributes.PROJECT;
  public static final DBAttribute<Long> TYPE = ItemAttributes.TYPE;
  /** The parent issue of a sub-task. */
  public static final DBAttribute<Long> PARENT = ItemAttributes.PARENT;
  /** The issue's status (an identity item, see Identity); workflow actions depend on it. */
  public static final DBAttribute<Long> IDENTITY = ItemAttributes.STATUS;
  /** The workflow action items available on the issue. */
  public static final DBAttribute<java.util.List> WORKFLOW_ACTIONS = DBAttribute.create("jira:issue:workflowActions", java.util.List.class);

  /**
   * Whether the issue data was loaded with its parent fields, so that a missing parent means none.
   */
  public static boolean hasParentInfo(IssueData issue) {
    return issue.hasValue(IssueField.parent) || issue.hasValue(IssueField.parentId);
  }

  /**
   * The parent issue named by the data (by id, else by key), or null when it names none.
   */
  public static ItemProxy getParent(IssueData issue) {
    final Integer id = (Integer) issue.getValue(IssueField.parentId);
    final String key = (String) issue.getValue(IssueField.parent);
    if (id == null && key == null)
      return null;
    return new ItemProxy("jira:issue:" + (key != null ? key : id)) {
      public Item resolve(Transaction transaction) {
        return findIssue(transaction, id, key);
      }
    };
  }

  /**
   * The stored issue with the id, else the one with the key; null when neither is stored.
   */
  public static Item findIssue(Transaction transaction, Integer id, String key) {
    Item issue = id == null ? null : transaction.find(DB_TYPE, ID, id);
    if (issue == null && key != null)
      issue = transaction.find(DB_TYPE, KEY, key);
    return issue;
  }
}
