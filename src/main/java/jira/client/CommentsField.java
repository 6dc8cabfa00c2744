package jira.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

/**
 * The new-comment part of the issue editor.
 */
class CommentsField implements FieldColumn {
  public static final CommentsField INSTANCE = new CommentsField();

  /**
   * One key serves every model, since INSTANCE is the only object of this class.
   */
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
   * A new comment starts empty: the list holds the text entered.
   */
  public void loadValues(VersionSource source, EditModel values, EditLifecycle lifecycle) {
    // Each load starts a fresh list, so text from an earlier load is not committed again.
    values.putValue(commentsKey, new ArrayList());
  }

  /**
   * The pane starts empty and editable; what is typed becomes the new comment in the list.
   */
  public static void bind(Lifespan life, final List comments, final JTextPane commentPane, ComboBoxField visibility) {
    commentPane.setEditable(true);
    commentPane.setText("");
    commentPane.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        changed();
      }

      public void removeUpdate(DocumentEvent e) {
        changed();
      }

      public void changedUpdate(DocumentEvent e) {
        changed();
      }

      private void changed() {
        // The list is rebuilt on every edit, so it holds at most one entry: the trimmed text, or
        // nothing when only spaces are typed.
        comments.clear();
        if (commentPane.getText().trim().length() > 0)
          comments.add(commentPane.getText().trim());
      }
    });
  }

  /**
   * Each new comment becomes a local comment item of the issue, to be uploaded.
   */
  public void commit(CommitContext context) {
    // An empty list adds nothing; each entry becomes one comment item.
    for (Object text : getComments(context.getModel()))
      addComment(context.getItemTransaction(), context.getItem(), (String) text);
  }

  /**
   * A new local comment item of the issue, to be uploaded.
   */
  static Item addComment(Transaction transaction, long issue, String text) {
    // No server id is set, so the upload adds this comment rather than editing one.
    Item comment = transaction.create(JiraDbAccess.itemTypeOf(CommentKeys.TYPE));
    comment.setValue(CommentKeys.ISSUE, Long.valueOf(issue));
    comment.setValue(CommentKeys.TEXT, text);
    comment.setValue(SyncState.ATTRIBUTE, SyncState.NEW);
    return comment;
  }
}
