// Stand-in for the host application's issue links feature: a container actor that installs itself as a module.
package jira.client;

public class IssueLinksFeature {
  public static final ComponentRole ROLE = ComponentRole.create(IssueLinksFeature.class);

  public static void install(ModuleContainer container) {
    container.markInstalled("IssueLinksFeature");
  }
}
