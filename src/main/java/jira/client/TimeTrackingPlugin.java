package jira.client;

import com.almworks.items.api.DBItemType;
import com.almworks.items.api.Database;

/**
 * Hooks time tracking into the local item database.
 */
public class TimeTrackingPlugin {
  public static final DBItemType WORKLOG_TYPE = new DBItemType("jira:type:worklog");

  private TimeTrackingPlugin() {
  }

  /**
   * Materializes the worklog item type so that time-tracking items can refer to it. Without a
   * database nothing is registered.
   */
  public static void registerTriggers(Database db) {
    // A missing database is logged, not thrown, so startup goes on without time tracking.
    if (db == null) {
      DebugLog.warning("No database: time tracking not registered");
      return;
    }
    db.materialize(WORKLOG_TYPE);
  }
}
