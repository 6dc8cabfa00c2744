/*
 * Problem handler for items that belong to a project, such as versions and components. handle
 * follows linkField to the owning project and registers that project and infoType with the saver,
 * so both are downloaded again. An item with no linked project aborts the save with the saver's
 * ClientException. createFake only logs the fakeField value.
 */
package jira.client;

public class FakeEntityHandler implements ProblemHandler {
  private final ColumnKey linkField;
  private final ServerInfoType infoType;
  private final ColumnKey fakeField;

  public FakeEntityHandler(ColumnKey linkField, ServerInfoType infoType, ColumnKey fakeField) {
    this.linkField = linkField;
    this.infoType = infoType;
    this.fakeField = fakeField;
  }

  @Override
  public void handle(LocalDataSaver saver, ItemRef item) {
    ItemRef relatedProject = findLinked(item);
    if (relatedProject == null) {
      DebugLog.warn("Missing project", item, infoType, linkField);
      throw LocalDataSaver.cannotStoreError();
    }
    saver.addProjectProblem(relatedProject);
    saver.addInfoType(infoType);
  }

  @Override
  public void createFake(ItemRef item) {
    DebugLog.info("About to create fake", infoType, item.get(fakeField));
  }

  public ItemRef findLinked(ItemRef item) {
    return item.follow(linkField);
  }

}
