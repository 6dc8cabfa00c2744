/*
 * Reports fields that the server did not change during upload, in the COMPATIBILITY category. The
 * items are joined with commas, and the message switches from one quoted field to a field list
 * when there is more than one item.
 */
package jira.client;

public class FieldsIgnoredException extends JiraUploadException {
  public FieldsIgnoredException(Iterable<? extends Object> list) {
    this(ConversionSettings.join(list, ", "), IterableUtils.hasMoreThan(list, 1));
  }

  private FieldsIgnoredException(String text, boolean b) {
    super("upload ignored (" + text + ')', "Cannot Change " + Plurals.capitalize(text),
      "Cannot upload change: JIRA ignored our request to change " + (!b ? "field \'" + text + '\'' : "the following fields: " + text) + ".\n\nThis may happen because this field is not present on the Edit Issue Screen or because of installed JIRA customizations.\n\nTo recover from the error, discard local changes and try again through JIRA web page.",
      ErrorCategory.COMPATIBILITY);
  }
}
