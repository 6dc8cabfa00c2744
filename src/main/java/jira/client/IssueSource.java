package jira.client;

import java.util.Set;

/**
 * A JIRA connection as the local search and sync see it.
 */
public interface IssueSource {
  /**
   * The database item of the connection.
   */
  long getConnectionItem();

  /**
   * The JIRA ids (Integer) of the issues this source holds, or null when they are not known.
   */
  Set getJiraIds();
}
