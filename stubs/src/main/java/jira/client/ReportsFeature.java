// Stand-in for the host application's container actor ReportsFeature, known by its role.
package jira.client;

public class ReportsFeature {
  public static final ComponentRole ROLE = ComponentRole.create(ReportsFeature.class);
}
