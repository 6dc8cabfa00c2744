/*
 * Each constant is the typed database handle that JiraDbAccess derives from the matching
 * WorklogAttributes declaration; WorklogResolver uses them to query an issue's work logs, mark the
 * fields sent with a step and write the server id back.
 */
package jira.client;

import java.util.Date;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

/**
 * The database type and attributes of work log items, bound from WorklogAttributes.
 */
public class WorklogFields {
  public static final DBItemType DB_TYPE = JiraDbAccess.itemTypeOf(WorklogAttributes.WORKLOG);
  public static final DBAttribute<Long> ISSUE = JiraDbAccess.attributeOf(WorklogAttributes.ISSUE);
  public static final DBAttribute<Integer> ID = JiraDbAccess.attributeOf(WorklogAttributes.ID);
  public static final DBAttribute<Date> STARTED = JiraDbAccess.attributeOf(WorklogAttributes.STARTED);
  /** Time spent, in seconds. */
  public static final DBAttribute<Integer> DURATION = JiraDbAccess.attributeOf(WorklogAttributes.DURATION);
  /**
   * This is an alias rather than a second attribute: it is the same object as DURATION, so its
   * values are in seconds and a write under either name is seen under both.
   */
  public static final DBAttribute<Integer> TIME_SPENT = DURATION;
  public static final DBAttribute<String> COMMENT = JiraDbAccess.attributeOf(WorklogAttributes.COMMENT);
  public static final DBAttribute<Long> AUTHOR = JiraDbAccess.attributeOf(WorklogAttributes.AUTHOR);
  public static final DBAttribute<Long> UPDATE_AUTHOR = JiraDbAccess.attributeOf(WorklogAttributes.UPDATE_AUTHOR);
  public static final DBAttribute<Date> CREATED = JiraDbAccess.attributeOf(WorklogAttributes.CREATED);
  public static final DBAttribute<Date> UPDATED = JiraDbAccess.attributeOf(WorklogAttributes.UPDATED);
  public static final DBAttribute<Long> VISIBILITY = JiraDbAccess.attributeOf(WorklogAttributes.VISIBILITY);
}
