package jira.client;

/**
 * How an upload step's message is shown: as plain text, as a label, or as a title.
 */
public class MessageKind extends IssueEnvironmentCategory {
  public static final MessageKind TEXT = new MessageKind("text");
  public static final MessageKind LABEL = new MessageKind("label");
  public static final MessageKind TITLE = new MessageKind("title");

  /**
   * Private, so these five constants are the only message kinds.
   */
  private MessageKind(String name) {
    super(name);
  }

  /** A failure of the step. */
  public static final MessageKind ERROR = new MessageKind("error");

  public static final MessageKind WARNING = new MessageKind("warning");
}
