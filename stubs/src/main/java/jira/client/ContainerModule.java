// Stand-in for the host application's container module: a part that installs its actors into the container.
package jira.client;

public interface ContainerModule {
  void install(ModuleContainer container);
}
