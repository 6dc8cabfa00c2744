// Stand-in for the host application's field choosing several values, written from its callers.
package jira.client;

import javax.swing.JList;

public class MultiSelectField extends JList {
  private boolean multiline;
  private FieldKey2 key;

  public MultiSelectField() {
  }

  public void setMultiline(boolean multiline) {
    this.multiline = multiline;
  }

  public boolean isMultiline() {
    return multiline;
  }

  public void setKey(FieldKey2 key) {
    this.key = key;
  }

  public FieldKey2 getKey() {
    return key;
  }
}
