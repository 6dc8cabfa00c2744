// Stand-in for the host application's presentation of an enum item (text and icon), written from its callers.
package jira.client;

import javax.swing.Icon;

public class ItemPresentation {
  private final String text;
  private final Icon icon;

  public ItemPresentation(String text, Icon icon) {
    this.text = text;
    this.icon = icon;
  }

  public String getText() {
    return text;
  }

  public Icon getIcon() {
    return icon;
  }

  public String toString() {
    return text;
  }
}
