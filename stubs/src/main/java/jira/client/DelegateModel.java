// Stand-in for the host application's nested model of a delegating field editor, written from its callers.
package jira.client;

import com.almworks.integers.LongList;

public class DelegateModel extends EditModel {
  private final FieldEditor editor;

  public DelegateModel(LongList items, FieldEditor editor) {
    super(items);
    this.editor = editor;
  }

  public FieldEditor getEditor() {
    return editor;
  }
}
