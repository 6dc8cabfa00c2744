/*
 * Problem handler that needs no project. handle only asks the saver to reload its one infoType;
 * createFake logs the group fake field.
 */
package jira.client;

public class FakeSimpleHandler implements ProblemHandler {
  private final ServerInfoType infoType;

  public FakeSimpleHandler(ServerInfoType infoType) {
    this.infoType = infoType;
  }

  @Override
  public void handle(LocalDataSaver saver, ItemRef item) {
    saver.addInfoType(infoType);
  }

  @Override
  public void createFake(ItemRef item) {
    DebugLog.info("About to create fake (Simple)", infoType, item.get(GroupFields.GROUP_FAKE_FIELD));
  }
}
