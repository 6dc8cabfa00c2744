// Stand-in for the host application's listener of an editor's values, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;

public interface EditorListener {
  void modelCreated(DBReader reader, EditValues values);

  void modelChanged(Object changes);
}
