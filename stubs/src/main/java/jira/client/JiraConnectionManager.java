// Stand-in for the host application's container actor JiraConnectionManager, known by its role.
package jira.client;

public class JiraConnectionManager {
  public static final ComponentRole ROLE = ComponentRole.create(JiraConnectionManager.class);
}
