// Stand-in for the host application's step that writes to the item database, written from its callers.
package jira.client;

import com.almworks.items.api.DBResult;

public interface SyncStep {
  void apply(ItemSource itemSource);

  void onFinished(DBResult result);
}
