package jira.client;

import java.util.List;

import org.jdom.Element;

/**
 * A form found on a page: its element, its kind and its fields as name/value pairs (DateRange), in
 * the order the browser would send them.
 */
public class FormDescriptor {
  private final Element element;
  private final FormType type;
  private final List fields;

  public FormDescriptor(Element element, FormType type, List fields) {
    this.element = element;
    this.type = type;
    // The list is kept as given, not copied, so the caller's later changes show through getFields.
    this.fields = fields;
  }

  public Element getElement() {
    return element;
  }

  public FormType getType() {
    return type;
  }

  public List getFields() {
    return fields;
  }

  public String toString() {
    // The action is trimmed, and a form without one prints as "form()".
    return "form(" + HtmlUtils.getAttributeValue(element, "action", "", true) + ")";
  }
}
