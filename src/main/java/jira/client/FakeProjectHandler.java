/*
 * Problem handler for project items. handle registers the project itself and the PROJECTS info
 * type with the saver; createFake only logs.
 */
package jira.client;

public class FakeProjectHandler implements ProblemHandler {
  @Override
  public void handle(LocalDataSaver saver, ItemRef item) {
    saver.addProjectProblem(item);
    saver.addInfoType(ServerInfoType.PROJECTS);
  }

  @Override
  public void createFake(ItemRef item) {
    DebugLog.info("About to create fake project", item.get(ProjectFields.PROJECT_KEY));
  }
}
