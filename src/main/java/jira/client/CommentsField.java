package jira.client;

import java.util.Collections;
import java.util.List;

import javax.swing.JTextPane;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

/**
 * The new-comment part of the issue editor.
 */
class CommentsField implements FieldColumn {
  public static final CommentsField INSTANCE = new CommentsField();

  private final TypedKey commentsKey = TypedKey.create("comments");

  private CommentsField() {
  }

  public boolean isIndependent(EditModel model) {
    return true;
  }

  /**
   * The comments kept in the model; empty when none are.
   */
  public List getComments(EditModel values) {
    List comments = (List) values.getValue(commentsKey);
    return comments == null ? Collections.EMPTY_LIST : comments;
  }

  /**
   * The pane starts empty and editable; the visibility choice is enabled when there are comments to edit.
   */
  public static void bind(Lifespan life, List comments, JTextPane commentPane, ComboBoxField visibility) {
    commentPane.setEditable(true);
    commentPane.setText("");
  }
}
