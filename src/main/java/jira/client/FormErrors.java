package jira.client;

import java.util.List;

import org.almworks.util.StringUtil;

/**
 * Turns the error messages that a form page shows into the exception of the failed submit.
 */
public class FormErrors {
  private FormErrors() {
  }

  public static JiraUploadException toException(List messages) {
    // Messages are joined one per line. The same text is the first argument and also ends the
    // message shown.
    String details = StringUtil.implode(messages, StringUtil.LOCAL_LINE_SEPARATOR);
    return new JiraUploadException(details, "Upload Problem", "JIRA server did not accept the form:\n" + details,
      ErrorCategory.GENERIC_UPDATE);
  }
}
