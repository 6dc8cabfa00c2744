/*
 * Binds the editor's links panel through one shared instance; binding only shows the panel and
 * uses neither the model nor the lifespan.
 */
package jira.client;

import org.almworks.util.detach.Lifespan;

/**
 * The links part of the issue editor.
 */
class LinksField implements FieldColumn {
  public static final LinksField INSTANCE = new LinksField();

  private LinksField() {
  }

  public boolean isIndependent(EditModel model) {
    return true;
  }

  public void bind(Lifespan life, EditModel values, LinkListPanel panel) {
    panel.setVisible(true);
  }
}
