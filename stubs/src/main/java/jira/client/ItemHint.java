// Stand-in for the host application's hint shown beside an item in lists (icon and text), written from its callers.
package jira.client;

import javax.swing.Icon;

public class ItemHint {
  private final Icon icon;
  private final int priority;
  private final String text;

  public ItemHint(Icon icon, int priority, String text) {
    this.icon = icon;
    this.priority = priority;
    this.text = text;
  }

  public Icon getIcon() {
    return icon;
  }

  public int getPriority() {
    return priority;
  }

  public String getText() {
    return text;
  }
}
