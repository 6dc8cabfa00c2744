/*
 * A container module whose install call has each feature module register itself into the given
 * container in a fixed sequence, from metadata through statuses, and then installs the issue links
 * feature last.
 */
package jira.client;

public class ModuleInstaller implements ContainerModule {
  public static final ComponentRole ROLE = ComponentRole.create(ModuleInstaller.class);

  public void install(ModuleContainer container) {
    MetadataModule.install(container);
    IssueFieldsModule.install(container);
    FiltersModule.install(container);
    QueriesModule.install(container);
    EditingModule.install(container);
    WorkflowModule.install(container);
    PrioritiesModule.install(container);
    TimeTrackingModule.install(container);
    ProjectsModule.install(container);
    ResolutionsModule.install(container);
    StatusesModule.install(container);

    IssueLinksFeature.install(container);
  }
}
