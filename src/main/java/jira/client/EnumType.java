package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

/**
 * An enumeration of the server (status, priority, resolution...): the issue data field holding a
 * value's id and the item type and id attribute of the local enum items.
 */
class EnumType {
  private final IssueField idField;
  private final DBItemType itemType;
  private final DBAttribute idAttribute;

  EnumType(IssueField idField, DBItemType itemType, DBAttribute idAttribute) {
    this.idField = idField;
    this.itemType = itemType;
    this.idAttribute = idAttribute;
  }

  /**
   * True when the issue data holds an id of this enumeration.
   */
  boolean isPresent(IssueData issue) {
    // Only the id field is checked, so the local enum item may still be missing.
    return issue.getValue(idField) != null;
  }

  /**
   * The local enum item of the issue's value, or null when there is none.
   */
  Item lookup(IssueData issue, Transaction transaction) {
    Object id = issue.getValue(idField);
    // A missing id skips the lookup in the transaction entirely.
    return id == null ? null : transaction.find(itemType, idAttribute, id);
  }

  public String toString() {
    return "enum " + idField;
  }

  /**
   * Both accessors lock this object, so threads may set and read presentations at the same time.
   */
  private final java.util.Map<Long, ItemPresentation> presentations = org.almworks.util.Collections15.hashMap();

  /**
   * A later presentation for the same item replaces the earlier one.
   */
  synchronized void setPresentation(long item, ItemPresentation presentation) {
    presentations.put(item, presentation);
  }

  /**
   * How the enum item is shown, or null when it is not known.
   */
  synchronized ItemPresentation getPresentation(long item) {
    return presentations.get(item);
  }
}
