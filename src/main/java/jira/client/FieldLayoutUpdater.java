/*
 * Rebuilds the custom-field rows of a form-layout panel each time it is invoked with a collection
 * of field columns. update() removes the rows added after the two anchor rows, then looks up each
 * column's label/editor pairs in leftMap and rightMap and sorts each list by label. Left-map
 * fields are placed two per row after firstRow. Right-map fields each take a full row after
 * secondRow. The panel is revalidated and repainted even when nothing is added.
 */
package jira.client;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.almworks.util.Collections15;

class FieldLayoutUpdater implements Procedure {
  private final JComponent container;
  private final int firstRow;
  private final int secondRow;
  private final Map leftMap;
  private final Map rightMap;

  FieldLayoutUpdater(JComponent container, int firstRow, int secondRow, Map leftMap, Map rightMap) {
    this.container = container;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.leftMap = leftMap;
    this.rightMap = rightMap;
  }

  public void update(Collection columns) {
    CustomFieldsEditor.removeRows(firstRow, container, CustomFieldsEditor.REGULAR_FIELD);
    CustomFieldsEditor.removeRows(secondRow, container, CustomFieldsEditor.WIDE_FIELD);
    // An empty collection still clears the old rows, so the panel ends up with no custom fields.
    if (!columns.isEmpty()) {
      layoutRows(columns);
      BindingUtil.setupPanel(container);
      ComponentUtil.refreshLayout(container);
    }
    container.revalidate();
    container.repaint();
  }

  private void layoutRows(Collection columns) {
    int firstFreeRow = firstRow;
    List leftLabels = Collections15.arrayList();
    List rightLabels = Collections15.arrayList();
    collectFields(columns, leftMap, leftLabels);
    collectFields(columns, rightMap, rightLabels);
    Collections.sort(leftLabels, FieldLabelComparator.INSTANCE);
    Collections.sort(rightLabels, FieldLabelComparator.INSTANCE);
    // single-line fields first, then the multi-line ones, two fields per row
    int lastRow = layoutGroup(leftLabels, firstFreeRow, false);
    lastRow = layoutGroup(leftLabels, lastRow, true);
    assert lastRow >= firstRow;
    // then the fields that take the whole row
    int firstRightRow = secondRow + (lastRow - firstRow);
    for (Iterator it = rightLabels.iterator(); it.hasNext();) {
      DateRange column = (DateRange) it.next();
      firstRightRow = addSingleRow(column, firstRightRow);
    }
  }

  private int layoutGroup(List fields, int row, boolean wfl) {
    // The one-element array lets addRow flip between the left and right columns across calls. A
    // fresh array per group means the multi-line group starts again in the left column.
    boolean[] leftFirst = new boolean[] { true };
    int lastRow = row;
    for (Iterator it = fields.iterator(); it.hasNext();) {
      DateRange col = (DateRange) it.next();
      lastRow = addRow(col, wfl, leftFirst, lastRow);
    }
    return lastRow;
  }

  private int addRow(DateRange col, boolean isWfl, boolean[] leftFirst, int row) {
    FormLayout layout = BindingUtil.getFormLayout(container);
    if (layout == null)
      return row;
    FieldEditor cf = (FieldEditor) col.getSecond();
    JLabel label = (JLabel) col.getFirst();
    boolean wfl = cf.getLayoutKind() != LayoutKind.SINGLE_LINE;
    // Fields of the other kind are passed over with the row unchanged, which is why layoutGroup
    // walks the same list once per kind.
    if (wfl == isWfl) {
      if (leftFirst[0]) {
        // Every new row pair is a spacer row followed by a default-height content row: 18dlu
        // before the first pair after the anchor, 4dlu after that. With row == firstRow == 3, rows
        // 4 and 5 are inserted and the fields go on row 5, which is returned.
        RowSpec rowSpec = row == firstRow ? new RowSpec("18dlu") : new RowSpec("4dlu");
        layout.insertRow(++row, rowSpec);
        layout.insertRow(++row, new RowSpec("d"));
      }
      // The left field puts its label in column 1 and its editor in column 3. The right field uses
      // columns 5 and 7.
      CellConstraints constraints = new CellConstraints(leftFirst[0] ? 1 : 5, row, CellConstraints.FILL, CellConstraints.CENTER);
      if (wfl)
        constraints.vAlign = CellConstraints.TOP;
      container.add(label, constraints);
      constraints.gridX += 2;
      constraints.vAlign = CellConstraints.FILL;
      container.add(cf.getComponent(), constraints);
      // After a right-column field, the next field opens a new row pair.
      leftFirst[0] = !leftFirst[0];
    }
    return row;
  }

  private int addSingleRow(DateRange col, int row) {
    FormLayout layout = BindingUtil.getFormLayout(container);
    if (layout == null)
      return row;
    FieldEditor cf = (FieldEditor) col.getSecond();
    JComponent component = cf.getComponent();
    JLabel label = (JLabel) col.getFirst();
    RowSpec rowSpec = row == secondRow ? new RowSpec("18dlu") : new RowSpec("4dlu");
    layout.insertRow(++row, rowSpec);
    layout.insertRow(++row, new RowSpec("d"));
    CellConstraints constraints = new CellConstraints(1, row, CellConstraints.FILL, CellConstraints.CENTER);
    constraints.vAlign = CellConstraints.TOP;
    container.add(label, constraints);
    constraints.gridX += 2;
    constraints.vAlign = CellConstraints.FILL;
    // A width of 5 runs the editor from column 3 through column 7, spanning both halves of the
    // row.
    constraints.gridWidth = 5;
    container.add(component, constraints);
    return row;
  }

  private void collectFields(Collection columns, Map fields, List list) {
    for (Iterator it = columns.iterator(); it.hasNext();) {
      FieldColumn column = (FieldColumn) it.next();
      // A column with no entry in the map adds nothing. The map values are lists of label/editor
      // pairs.
      List fs = (List) fields.get(column);
      if (fs != null)
        list.addAll(fs);
    }
  }

  /**
   * Procedure entry point; the argument must be a Collection of FieldColumn.
   */
  public void invoke(Object argument) {
    update((Collection) argument);
  }
}
