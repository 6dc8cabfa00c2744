// Stand-in for the host application's editor column bound to one item attribute, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * Loads the attribute's value of the edited item into the editor's values, shows it in a text field,
 * a combo box or a list (offering the column's choices), puts what the user enters back into the
 * values, and on commit writes a changed value into the item.
 */
public class AttributeColumn implements FieldColumn {
  /** Under this key the host keeps, in the editor's model, the reader of the item database. */
  public static final TypedKey READER = TypedKey.create("attributeColumn/reader");

  private final DBAttribute attribute;
  private final TypedKey loadedKey;

  public AttributeColumn(DBAttribute attribute) {
    this.attribute = attribute;
    this.loadedKey = TypedKey.create("attributeColumn/loaded/" + attribute.getId());
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  public boolean isIndependent(EditModel model) {
    return true;
  }

  /**
   * The items the value may name, or null for a value of its own (text, number).
   */
  protected List getChoices(DBReader reader, EditModel model) {
    return null;
  }

  /**
   * How a chosen item is shown.
   */
  protected String getLabel(DBReader reader, long item) {
    return String.valueOf(item);
  }

  public void loadValues(VersionSource source, EditModel values, EditLifecycle lifecycle) {
    if (values.getItems().size() != 1)
      return;
    Object value = source.getReader().getValue(values.getItems().get(0), attribute);
    values.putValue(attribute, value);
    values.putValue(loadedKey, value);
  }

  /**
   * Writes the value when it differs from the loaded one (for a new item: when it is set).
   */
  public void commit(CommitContext context) {
    Object value = context.getModel().getValue(attribute);
    // a new item takes every value the editor shows, the preset ones too
    boolean created = context.getItemTransaction() != null
      && context.getItemTransaction().item(context.getItem()).getState() == ItemState.NEW;
    if (created ? value != null : !Util.equals(value, context.getModel().getValue(loadedKey)))
      context.getWriter().setValue(attribute, value);
  }

  public void bind(Lifespan life, final EditModel model, JComponent component) {
    final DBReader reader = (DBReader) model.getValue(READER);
    final List choices = reader == null ? null : getChoices(reader, model);
    Object value = model.getValue(attribute);
    if (component instanceof JComboBox) {
      final JComboBox box = (JComboBox) component;
      javax.swing.DefaultComboBoxModel items = (javax.swing.DefaultComboBoxModel) box.getModel();
      items.removeAllElements();
      items.addElement(new Choice(0, ""));
      Choice selected = null;
      for (Object o : Util.NN(choices, Collections15.emptyList())) {
        Choice choice = new Choice((Long) o, getLabel(reader, (Long) o));
        items.addElement(choice);
        if (Long.valueOf(choice.item).equals(value))
          selected = choice;
      }
      items.setSelectedItem(selected != null ? selected : items.getElementAt(0));
      box.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Choice choice = (Choice) box.getSelectedItem();
          model.putValue(attribute, choice == null || choice.item == 0 ? null : Long.valueOf(choice.item));
        }
      });
    } else if (component instanceof JList) {
      final JList list = (JList) component;
      final List<Choice> shown = Collections15.arrayList();
      for (Object o : Util.NN(choices, Collections15.emptyList()))
        shown.add(new Choice((Long) o, getLabel(reader, (Long) o)));
      list.setListData(shown.toArray());
      select(list, shown, value);
      // the choices follow the values they depend on (a project's versions): the list is built again
      model.addChangeListener(new ChangeListener() {
        public void onTrigger() {
          List<Choice> now = Collections15.arrayList();
          for (Object o : Util.NN(reader == null ? null : getChoices(reader, model), Collections15.emptyList()))
            now.add(new Choice((Long) o, getLabel(reader, (Long) o)));
          if (now.equals(shown))
            return;
          Object chosen = model.getValue(attribute);
          shown.clear();
          shown.addAll(now);
          list.setListData(shown.toArray());
          select(list, shown, chosen);
        }
      });
      list.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          List<Long> chosen = Collections15.arrayList();
          for (Object o : list.getSelectedValuesList())
            chosen.add(((Choice) o).item);
          model.putValue(attribute, chosen.isEmpty() ? null : chosen);
        }
      });
    } else if (component instanceof JTextComponent) {
      final JTextComponent text = (JTextComponent) component;
      final boolean day = component instanceof DateField;
      text.setText(value == null ? "" : value instanceof Long && choices != null ? getLabel(reader, (Long) value)
        : day && value instanceof Integer ? dayFormat().format(new java.util.Date(Days.startOf((Integer) value, UTC))) : String.valueOf(value));
      text.getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          changed();
        }

        public void removeUpdate(DocumentEvent e) {
          changed();
        }

        public void changedUpdate(DocumentEvent e) {
          changed();
        }

        private void changed() {
          Object parsed = day ? parseDay(text.getText().trim()) : parse(reader, choices, text.getText().trim());
          if (parsed != INVALID)
            model.putValue(attribute, parsed);
        }
      });
    }
  }

  /**
   * Selects in the list the shown choices that the value (a list of items) holds.
   */
  private static void select(JList list, List<Choice> shown, Object value) {
    List current = value instanceof List ? (List) value : Collections15.emptyList();
    List<Integer> indices = Collections15.arrayList();
    for (int i = 0; i < shown.size(); i++)
      if (current.contains(Long.valueOf(shown.get(i).item)))
        indices.add(i);
    int[] selection = new int[indices.size()];
    for (int i = 0; i < selection.length; i++)
      selection[i] = indices.get(i);
    list.setSelectedIndices(selection);
  }

  private static final Object INVALID = new Object();
  private static final java.util.TimeZone UTC = java.util.TimeZone.getTimeZone("UTC");

  /**
   * How a date field shows a day (a day index, days since 1970-01-01) and takes it typed.
   */
  private static java.text.SimpleDateFormat dayFormat() {
    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
    format.setTimeZone(UTC);
    format.setLenient(false);
    return format;
  }

  /**
   * The typed date (yyyy-MM-dd) as its day index.
   */
  private static Object parseDay(String text) {
    if (text.length() == 0)
      return null;
    try {
      return Days.dayOf(dayFormat().parse(text), UTC);
    } catch (java.text.ParseException e) {
      return INVALID;
    }
  }

  /**
   * The entered text as a value of the attribute: text, a number (whole or decimal), or the choice of that label.
   */
  private Object parse(DBReader reader, List choices, String text) {
    if (text.length() == 0)
      return null;
    Class valueClass = attribute.getValueClass();
    if (valueClass == String.class)
      return text;
    try {
      if (valueClass == Integer.class)
        return Integer.valueOf(text);
      if (valueClass == java.math.BigDecimal.class)
        return new java.math.BigDecimal(text);
      if (valueClass == Long.class && choices != null) {
        for (Object o : choices)
          if (getLabel(reader, (Long) o).equalsIgnoreCase(text))
            return o;
      }
    } catch (NumberFormatException e) {
      return INVALID;
    }
    return INVALID;
  }

  /**
   * An item offered in a combo box or list, shown by its label.
   */
  public static class Choice {
    final long item;
    private final String label;

    Choice(long item, String label) {
      this.item = item;
      this.label = label;
    }

    public long getItem() {
      return item;
    }

    public boolean equals(Object obj) {
      return obj instanceof Choice && ((Choice) obj).item == item;
    }

    public int hashCode() {
      return (int) item;
    }

    public String toString() {
      return label;
    }
  }
}
