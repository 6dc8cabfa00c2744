/*
 * Keys for one worklog entry: its id, start, time spent, comment, authors, created and updated
 * dates and visibility level.
 */
package jira.client;

import java.util.Date;

public class WorklogKeys extends ConfigBase {

    /**
     * Shares the common id key, as IssueKeyGroup.idKey does.
     */
    public static final ConfigKey<String> worklogId = CommonFieldKeys.idKey;
    public static final ConfigKey<java.util.Date> startDate = ConfigKey.create("START_DATE", Date.class);
    /**
     * Time spent is kept both as text and as a count of seconds.
     */
    public static final ConfigKey<String> timeSpent = ConfigKey.stringKey("TIME_SPENT");
    public static final ConfigKey<Long> timeSpentSeconds = ConfigKey.create("TIME_SPENT_SECONDS", Long.class);
    public static final ConfigKey<String> worklogComment = ConfigKey.stringKey("WORKLOG_COMMENT");
    public static final ConfigKey<String> worklogAuthor = ConfigKey.stringKey("WORKLOG_AUTHOR");
    public static final ConfigKey<String> worklogUpdateAuthor = ConfigKey.stringKey("WORKLOG_UPDATE_AUTHOR");
    public static final ConfigKey<java.util.Date> worklogCreated = ConfigKey.create("WORKLOG_CREATED", Date.class);
    public static final ConfigKey<java.util.Date> worklogUpdated = ConfigKey.create("WORKLOG_UPDATED", Date.class);
    /**
     * Visibility is held as a group name or a role level id, both as text.
     */
    public static final ConfigKey<String> worklogGroupLevel = ConfigKey.stringKey("WORKLOG_GROUP_LEVEL");
    public static final ConfigKey<String> worklogRoleLevelId = ConfigKey.stringKey("WORKLOG_ROLE_LEVEL_ID");
}
