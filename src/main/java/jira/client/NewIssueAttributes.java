/*
 * Writes the base attributes of a new issue item: connection, item type and initial download
 * stage.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBOperationCancelledException;
import com.almworks.items.util.SyncAttributes;

final class NewIssueAttributes implements ItemInitializer {
  public void initAttributes(EditModelState attrs, ItemWriter setter) {
    long connection = EditConnection.getConnectionItem(attrs);
    // A connection must already be stored in the model; without one the write is logged and
    // cancelled.
    if (connection <= 0) {
      DebugLog.error("Missing connection");
      throw new DBOperationCancelledException();
    }
    setter.setValue(SyncAttributes.CONNECTION, connection);
    setter.setValue(DBAttribute.TYPE, IssueAttributes.ITEM_TYPE);
    setter.setValue(SyncAttributes.ITEM_DOWNLOAD_STAGE, DownloadStage.INITIAL.getDbValue());
  }
}
