/*
 * Upload step that only shows a message. perform sets the request status to the key and marks the
 * request done, and checkIssue adds an event of its kind to the context; both return false.
 */
package jira.client;

public class SimpleAction implements UploadStep {
  private final String key;
  private final String label;
  private final MessageKind type;

  /**
   * The label argument becomes the key and the message becomes the displayed text; fromPair is the
   * only factory where the two differ.
   */
  private SimpleAction(MessageKind type, String label, String message) {
    key = label;
    this.label = message;
    this.type = type;
  }

  public static UploadStep fromText(String label) {
    return new SimpleAction(MessageKind.TEXT, label, label);
  }

  public static UploadStep fromLabel(String label) {
    return new SimpleAction(MessageKind.LABEL, label, label);
  }

  public static UploadStep fromPair(String key, String label) {
    return new SimpleAction(MessageKind.LABEL, key, label);
  }

  public static UploadStep fromTitle(String title) {
    return new SimpleAction(MessageKind.TITLE, title, title);
  }

  @Override
  public boolean perform(SyncHelper request, IssueContext2 context) {
    request.setStatus(key);
    request.done();
    return false;
  }

  @Override
  public boolean checkIssue(IssueData issue, IssueContext2 context) {
    context.addEvent(type, key, label);
    return false;
  }

  @Override
  public void applyResult(IssueContext2 context, ItemRef issue) {
  }
}
