// Stand-in for the host application's list with a check box per element, written from its callers.
package jira.client;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Each element shows as a check box with the text the renderer gives it; a click toggles it.
 */
public class CheckList extends JList {
  private final CheckedModel checkedModel = new CheckedModel();
  private CollectionModel collectionModel = CollectionModels.fromList(java.util.Collections.emptyList());
  private ListCellRenderer textRenderer;

  private CheckList() {
    super(new DefaultListModel());
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int index = locationToIndex(e.getPoint());
        if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
          Object element = getModel().getElementAt(index);
          setChecked(element, !checkedModel.isChecked(element));
        }
      }
    });
    setCellRenderer(new ListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        JCheckBox box = new JCheckBox(getText(value), checkedModel.isChecked(value));
        box.setOpaque(true);
        box.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        box.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
        return box;
      }
    });
  }

  public static CheckList create() {
    return new CheckList();
  }

  public void setCollectionModel(CollectionModel model) {
    collectionModel = model;
    DefaultListModel listModel = (DefaultListModel) getModel();
    listModel.clear();
    for (Object element : model.toList())
      listModel.addElement(element);
  }

  public CollectionModel getCollectionModel() {
    return collectionModel;
  }

  public CheckedModel getCheckedModel() {
    return checkedModel;
  }

  /**
   * The renderer that gives each element's text beside its check box.
   */
  public void setRenderer(ListCellRenderer renderer) {
    textRenderer = renderer;
    repaint();
  }

  /**
   * The element's text as its renderer shows it.
   */
  public String getText(Object element) {
    if (textRenderer == null)
      return String.valueOf(element);
    Component c = textRenderer.getListCellRendererComponent(this, element, -1, false, false);
    return c instanceof JLabel ? ((JLabel) c).getText() : String.valueOf(element);
  }

  /**
   * Checks or clears the element as a click does.
   */
  public void setChecked(Object element, boolean checked) {
    checkedModel.setChecked(element, checked);
    repaint();
  }
}
