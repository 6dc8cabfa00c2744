// Stand-in for the host application's container actor ExportFeature, known by its role.
package jira.client;

public class ExportFeature {
  public static final ComponentRole ROLE = ComponentRole.create(ExportFeature.class);
}
