package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Marks an upload sets on the items it has finished with.
 */
class UploadMarks {
  /** The item's change is on the server (a link created or removed). */
  static final DBAttribute<Boolean> done = ItemAttributes.COMPLETED;
}
