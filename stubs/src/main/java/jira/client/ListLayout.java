// Stand-in for the host application's layout of a list view, written from its callers.
package jira.client;

public class ListLayout {
  private final ListView view;

  public ListLayout(ListView view) {
    this.view = view;
  }

  /**
   * The height the view wants at the width.
   */
  public int getPreferredHeight(int width) {
    return view.getPreferredSize().height;
  }
}
