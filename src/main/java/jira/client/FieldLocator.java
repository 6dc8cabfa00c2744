package jira.client;

import java.util.Iterator;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;

/**
 * One way a named field can appear on a JIRA HTML form: a text input, a select, a multi-select, a
 * text area, radio buttons or check boxes. find() returns the field's (first) element or null.
 */
public class FieldLocator {
  public static final FieldLocator TEXT_INPUT = new FieldLocator("input", "text", false, false);
  public static final FieldLocator SELECT = new FieldLocator("select", null, false, true);
  public static final FieldLocator MULTI_SELECT = new FieldLocator("select", null, true, true);
  public static final FieldLocator TEXT_AREA = new FieldLocator("textarea", null, false, false);
  public static final FieldLocator RADIO_BUTTONS = new FieldLocator("input", "radio", false, false);
  public static final FieldLocator CHECKBOXES = new FieldLocator("input", "checkbox", false, false);

  private final String tag;
  /**
   * The input's type attribute; a text input may also have no type.
   */
  private final String inputType;
  private final boolean multiple;
  private final boolean options;

  private FieldLocator(String tag, String inputType, boolean multiple, boolean options) {
    this.tag = tag;
    this.inputType = inputType;
    this.multiple = multiple;
    this.options = options;
  }

  /**
   * Whether the field's choices are option elements under the found element.
   */
  public boolean hasOptions() {
    return options;
  }

  public Element find(Element root, String name) {
    if (root == null || name == null)
      return null;
    // The root itself is tested first, so a root that is the field is returned.
    if (matches(root, name))
      return root;
    // Descendants are searched in document order, and the first match wins.
    for (Iterator ii = root.getDescendants(new ElementFilter()); ii.hasNext();) {
      Element e = (Element) ii.next();
      if (matches(e, name))
        return e;
    }
    return null;
  }

  private boolean matches(Element e, String name) {
    // Tag names match regardless of case. The name attribute must match exactly.
    if (!tag.equalsIgnoreCase(e.getName()))
      return false;
    if (!name.equals(e.getAttributeValue("name")))
      return false;
    // A select matches only when having a multiple attribute agrees with the locator, so SELECT
    // and MULTI_SELECT never match the same element.
    if ("select".equals(tag))
      return multiple == (e.getAttribute("multiple") != null);
    if (inputType != null) {
      String type = e.getAttributeValue("type");
      // A missing or empty type counts as text, so only TEXT_INPUT matches such an input.
      if (type == null || type.length() == 0)
        return "text".equals(inputType);
      // The type is trimmed and compared ignoring case, so " Radio" matches RADIO_BUTTONS.
      return inputType.equalsIgnoreCase(type.trim());
    }
    return true;
  }

  @Override
  public String toString() {
    // Gives, for example, "field(input:text)" or "field(select:multiple)".
    return "field(" + tag + (inputType != null ? ":" + inputType : "") + (multiple ? ":multiple" : "") + ")";
  }
}
