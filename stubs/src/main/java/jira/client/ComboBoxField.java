// Stand-in for the host application's combo box field bound to a selection model, written from its callers.
package jira.client;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ComboBoxField extends JComboBox {
  public ComboBoxField() {
    super(new SelectionModel());
  }

  public SelectionModel getModel() {
    return (SelectionModel) super.getModel();
  }

  /**
   * The field's choices and the chosen one.
   */
  public static class SelectionModel extends DefaultComboBoxModel {
    public Object getSelection() {
      return getSelectedItem();
    }
  }

  private int columns;

  public void setColumns(int columns) {
    this.columns = columns;
  }

  public int getColumns() {
    return columns;
  }
}
