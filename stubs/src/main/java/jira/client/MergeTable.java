// Stand-in for the host application's table of merge values, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBIdentifiedObject;
import com.almworks.items.api.DBReader;

import java.util.Collection;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

/**
 * A row per field: its local, server and base value, whether local and server are in conflict, and
 * the value chosen for it.
 */
public class MergeTable {
  /** Under this key the editor's model keeps the table its merge shows. */
  private static final TypedKey TABLE_KEY = TypedKey.create("mergeTable");
  private static final String[] COLUMNS = {"Field", "Local", "Server", "Base", "Conflict", "Chosen"};

  private final List values;
  private ModelSection state;
  private DBReader reader;
  private Model tableModel;

  private MergeTable(Collection values) {
    this.values = Collections15.arrayList(values);
  }

  public static MergeTable create(Collection values) {
    return new MergeTable(values);
  }

  /**
   * The table a merge editor of the model shows, or null.
   */
  public static MergeTable find(EditModel model) {
    return model == null ? null : (MergeTable) model.getValue(TABLE_KEY);
  }

  /**
   * A copy of the values, for the caller to take apart.
   */
  public Collection getValues() {
    return Collections15.arrayList(values);
  }

  /**
   * Shows the values of the section's model; the model the editor opened with keeps the table.
   */
  public void attach(Lifespan life, ModelSection state) {
    this.state = state;
    reader = (DBReader) state.getValue(AttributeColumn.READER);
    EditModel outer = state instanceof EditValues ? ((EditValues) state).getOuter() : state;
    outer.putValue(TABLE_KEY, this);
    state.putValue(TABLE_KEY, this);
  }

  public JScrollPane createScrollPane(Lifespan life, Configuration config) {
    tableModel = new Model();
    JTable table = new JTable(tableModel);
    table.setPreferredScrollableViewportSize(new java.awt.Dimension(700, 160));
    return new JScrollPane(table);
  }

  /**
   * The shown rows: the values of fields that hold something locally or on the server.
   */
  private List<FieldMergeValue> rows() {
    List<FieldMergeValue> rows = Collections15.arrayList();
    for (Object value : values) {
      if (!(value instanceof FieldMergeValue))
        continue;
      FieldMergeValue v = (FieldMergeValue) value;
      if (v.getLocal() != null || v.getServer() != null || v.getBase() != null)
        rows.add(v);
    }
    return rows;
  }

  /**
   * Chooses the local or the server value of the fields with the name; returns the rows changed.
   */
  public String resolve(String name, boolean local) {
    StringBuilder result = new StringBuilder();
    for (FieldMergeValue value : rows()) {
      if (!value.getName().equalsIgnoreCase(name))
        continue;
      if (!value.isConflict())
        throw new CantPerform(name + " is not in conflict");
      value.resolve(local);
      result.append(result.length() > 0 ? "\n" : "").append(describe(value));
    }
    if (result.length() == 0)
      throw new CantPerform("no field " + name + " in the merge table");
    if (tableModel != null)
      tableModel.fireTableDataChanged();
    return result.toString();
  }

  /**
   * The table as text, a row a line.
   */
  public String describe() {
    StringBuilder result = new StringBuilder();
    for (FieldMergeValue value : rows())
      result.append(describe(value)).append('\n');
    return result.toString();
  }

  private String describe(FieldMergeValue value) {
    return value.getName() + ": local " + quoted(value.getLocal()) + ", server " + quoted(value.getServer()) + ", base "
      + quoted(value.getBase()) + (value.isConflict() ? ", CONFLICT" : "")
      + (value.getChoice() == null ? "" : ", chosen: " + (value.getChoice() ? "local" : "server"));
  }

  private String quoted(Object value) {
    return "\"" + show(reader, value) + "\"";
  }

  /**
   * A value as the table shows it: an item by its key or name, a list element by element.
   */
  static String show(DBReader reader, Object value) {
    if (value == null)
      return "";
    if (value instanceof List) {
      StringBuilder sb = new StringBuilder();
      for (Object o : (List) value)
        sb.append(sb.length() > 0 ? ", " : "").append(show(reader, o));
      return sb.toString();
    }
    if (value instanceof Long && reader != null && reader.getValue((Long) value, DBAttribute.TYPE) != null)
      return LocalCommands.label(reader, (Long) value);
    return String.valueOf(value);
  }

  private class Model extends AbstractTableModel {
    public int getRowCount() {
      return rows().size();
    }

    public int getColumnCount() {
      return COLUMNS.length;
    }

    public String getColumnName(int column) {
      return COLUMNS[column];
    }

    public Object getValueAt(int row, int column) {
      FieldMergeValue value = rows().get(row);
      switch (column) {
      case 0:
        return value.getName();
      case 1:
        return show(reader, value.getLocal());
      case 2:
        return show(reader, value.getServer());
      case 3:
        return show(reader, value.getBase());
      case 4:
        return value.isConflict() ? "conflict" : "";
      default:
        return value.getChoice() == null ? "" : value.getChoice() ? "local" : "server";
      }
    }
  }
}
