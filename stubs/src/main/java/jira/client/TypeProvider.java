// Stand-in for the host application's provider of actor classes for the container.
package jira.client;

public interface TypeProvider {
  void registerTypes(TypeRegistry registry);
}
