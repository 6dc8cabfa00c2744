/*
 * Checks a value against the option elements offered under one form element before writing it into
 * a form field. validate looks for an option whose value attribute equals the string form of the
 * value. When none exists it throws an INVALID_DATA upload exception naming the field. setValue
 * and setIntValue validate first, so a form is never given a value the server did not offer.
 */
package jira.client;

import org.jdom.Element;

class OptionValueValidator {
  private final Form form;
  private final Element element;
  private final String fieldName;

  public OptionValueValidator(Form form, Element element, String fieldName) {
    this.form = form;
    this.element = element;
    this.fieldName = fieldName;
  }

  public void checkIntValue(Integer value) {
    // A null Integer becomes the string "null" and is checked as such.
    validate(String.valueOf(value));
  }

  private void validate(String strValue) {
    if (HtmlUtils.findElement(element, "option", "value", strValue) == null) {
      String message = form + ": " + element + ' ' + fieldName + ' ' + strValue + " is not offered by server";
      throw new JiraUploadException(
        message, "JIRA Upload Problem",
        "Cannot upload changes to JIRA: invalid " + fieldName + " (" + strValue + ")",
        ErrorCategory.INVALID_DATA);
    }
  }

  public void setIntValue(Integer value) {
    setValue(String.valueOf(value));
  }

  public void setValue(String strValue) {
    validate(strValue);
    form.setField(fieldName, strValue);
  }

  public Element getElement() {
    return element;
  }
}
