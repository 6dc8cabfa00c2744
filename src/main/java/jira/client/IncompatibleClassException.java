package jira.client;

/**
 *         Indicates that one of data classes (VO, Issue, etc) is different from what JC expects.
 */
public class IncompatibleClassException extends JiraSoapException {
  public IncompatibleClassException(String title, String description) {
    super(title, description, ErrorCategory.COMPATIBILITY);
  }

  /**
   * Both classes must be non-null. The description joins className, the expected class name and
   * the actual class name with spaces, and it serves as both title and message.
   */
  public static IncompatibleClassException incompatibleClass(String className, Class expectedClass, Class actualClass) {
    String description = "incompatible class: " + className + " " + expectedClass.getName() + " " +
      actualClass.getName();
    return new IncompatibleClassException(description, description);
  }
}
