/*
 * Orders label/editor pairs case-insensitively by the field name a user sees, so custom-field rows
 * are laid out alphabetically. The name comes from the field display name attached as a client
 * value, looked up first under the regular-field key and then under the wide-field key. It is read
 * from the label, or from the editor's component when the pair has no label. Failing both, the
 * label's own text is used.
 */
package jira.client;

import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JLabel;

class FieldLabelComparator implements Comparator {
  /**
   * Holds no state, so one shared instance serves every sort; the private constructor keeps it the
   * only one.
   */
  static final FieldLabelComparator INSTANCE = new FieldLabelComparator();

  private FieldLabelComparator() {}

  public int compareFields(DateRange f1, DateRange f2) {
    return String.CASE_INSENSITIVE_ORDER.compare(labelText(f1), labelText(f2));
  }

  private String labelText(DateRange fi) {
    JLabel label = (JLabel) fi.getFirst();
    JComponent component;
    if (label != null)
      component = label;
    else {
      FieldEditor cf = (FieldEditor) fi.getSecond();
      component = cf != null ? cf.getComponent() : null;
    }
    String text = null;
    if (component != null)
      text = textFor(component, CustomFieldsEditor.REGULAR_FIELD);
    if (text == null && component != null)
      text = textFor(component, CustomFieldsEditor.WIDE_FIELD);
    if (text == null && label != null)
      text = cleanLabelText(label);
    // A field with no text sorts as the empty string, which places it before every named field.
    if (text == null) text = "";
    return text;
  }

  private String textFor(JComponent component, ComponentProperty labelFor) {
    FieldEditor text = (FieldEditor) labelFor.getClientValue(component);
    return text != null ? text.getField().getDisplayName() : null;
  }

  private String cleanLabelText(JLabel label) {
    String text = label.getText();
    // Strips the mnemonic marker and the trailing colon, so "&Summary:" compares as "Summary".
    if (text.startsWith("&")) text = text.substring(1);
    if (text.endsWith(":")) text = text.substring(0, text.length() - 1);
    return text;
  }

  public int compare(Object o1, Object o2) {
    return compareFields((DateRange) o1, (DateRange) o2);
  }
}
