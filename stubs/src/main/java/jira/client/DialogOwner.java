// Stand-in for the host application's owner window of dialogs, written from its callers.
package jira.client;

import java.awt.Component;

import org.almworks.util.TypedKey;

public class DialogOwner {
  public static final TypedKey<DialogOwner> ROLE = TypedKey.create("dialogOwner", DialogOwner.class);

  private final Component component;

  public DialogOwner(Component component) {
    this.component = component;
  }

  public Component getComponent() {
    return component;
  }
}
