// Stand-in for the host application's write task: checks and writes with write access, then hears the result.
package jira.client;

import com.almworks.items.api.DBResult;
import com.almworks.items.api.DBWriter;
import com.almworks.items.api.WriteTransaction;

public interface WriteTask extends WriteTransaction<Object> {
  void check(DBWriter writer);

  void onResult(DBResult result);

  /**
   * The database runs the task by calling check.
   */
  default Object transaction(DBWriter writer) {
    check(writer);
    return null;
  }
}
