// Stand-in for the host application's editor field keys.
package jira.client;

public class Fields {
  public static final String issueLevel = "issueLevel";
}
