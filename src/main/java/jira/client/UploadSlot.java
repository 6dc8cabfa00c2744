package jira.client;

/**
 * A place in the upload plan for uploads that no upload action of the connector targets: as an
 * upload method it handles nothing (actions aimed at it stay pending), as a post rule it changes
 * nothing.
 */
final class UploadSlot implements UploadMethod, WorklogAccessCheck {
  private final String name;

  UploadSlot(String name) {
    this.name = name;
  }

  @Override
  public boolean performUpload(SyncHelper syncHelper, UploadContext upload) {
    // False leaves the actions aimed at this slot pending.
    return false;
  }

  @Override
  public boolean apply(ItemSnapshot draft, ItemSnapshot current, IssueContext2 context, UploadTransaction transaction) {
    // False reports that the rule changed nothing.
    return false;
  }

  public String toString() {
    return name;
  }
}
