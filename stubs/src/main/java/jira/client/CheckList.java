// Stand-in for the host application's list with a check box per element, written from its callers.
package jira.client;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CheckList extends JList {
  private final CheckedModel checkedModel = new CheckedModel();
  private CollectionModel collectionModel = CollectionModels.fromList(java.util.Collections.emptyList());

  private CheckList() {
    super(new DefaultListModel());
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

  public void setRenderer(ListCellRenderer renderer) {
    setCellRenderer(renderer);
  }
}
