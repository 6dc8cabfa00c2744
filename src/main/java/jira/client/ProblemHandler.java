/*
 * Contract for problem items. handle tells the saver what to download again, and createFake is
 * called from ProblemChecker during the write. The shared instances below are the values of
 * LocalDataSaver's type-to-handler map.
 */
package jira.client;

interface ProblemHandler {
  void handle(LocalDataSaver saver, ItemRef item);

  void createFake(ItemRef item);

  static final ProblemHandler fakeProjectHandler = new FakeProjectHandler();


  /**
   * Versions and components reach their project through a link field and reload their own info
   * type.
   */
  static final ProblemHandler fakeVersionHandler = new FakeEntityHandler(
    VersionFields.VERSION_PROJECT_LINK, ServerInfoType.VERSIONS, VersionFields.VERSION_FAKE_FIELD);

  static final ProblemHandler fakeComponentHandler = new FakeEntityHandler(
    ComponentFields.COMPONENT_PROJECT_LINK, ServerInfoType.COMPONENTS, ComponentFields.COMPONENT_FAKE_FIELD);

  static final ProblemHandler fakeGroupHandler = new FakeSimpleHandler(
    ServerInfoType.GROUPS_AND_PROJECT_ROLES);
}
