// Stand-in for the host application's scroll pane for a text area that the user can resize, written from its callers.
package jira.client;

import javax.swing.JScrollPane;

public class ResizableTextArea extends JScrollPane {
  private boolean resizable;

  public ResizableTextArea() {
  }

  public void setResizable(boolean resizable) {
    this.resizable = resizable;
  }

  public boolean isResizable() {
    return resizable;
  }
}
