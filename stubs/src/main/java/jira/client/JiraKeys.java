// Stand-in for the host application's key namespace given to the JIRA connector, written from its callers.
package jira.client;

public class JiraKeys {
  public static final String NAMESPACE = "jira";
}
