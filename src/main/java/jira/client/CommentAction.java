/*
 * Lets the user queue comment changes on an issue. ask builds the form from the issue's server
 * comments and returns a Change. Writing that Change stores a new local comment or edits a server
 * one. The upload's comment rule later sends the items marked NEW or EDITED.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.almworks.util.Collections15;

/**
 * Add Comment (a new local comment), Edit Comment (the new text of a comment of the server, chosen
 * by its id, sent by its id) and Reply to Comment (a new local comment quoting the chosen one); the
 * upload's comment rule (ChildUploads) sends them.
 */
class CommentAction extends IssueFormAction {
  static final int ADD = 0;
  static final int EDIT = 1;
  static final int REPLY = 2;

  private final int kind;

  CommentAction(String name, String dialogId, int kind) {
    super(name, dialogId);
    this.kind = kind;
  }

  protected Change ask(final DBReader reader, long issue, List<Long> selected, JPanel form) {
    // Adding needs no existing comment, while edit and reply choose from the comments that have a
    // server id.
    final LongArray comments = kind == ADD ? new LongArray() : serverComments(reader, issue);
    if (kind != ADD && comments.isEmpty())
      throw new CantPerform("the issue has no comment on the server");
    List<String> ids = Collections15.arrayList();
    for (int i = 0; i < comments.size(); i++)
      ids.add(String.valueOf(reader.getValue(comments.get(i), CommentAttributes.ID)));
    final JComboBox chosen = kind == ADD ? null : choice(form, kind == EDIT ? "Comment" : "Reply to", ids);
    // Edit starts the text as the first server comment's, the one the first listed id names.
    final JTextComponent text = text(form, kind == EDIT ? "Text" : "Comment",
      kind == EDIT ? (String) reader.getValue(comments.get(0), CommentAttributes.TEXT) : "", true);
    if (kind == EDIT) {
      // Choosing another comment replaces the text with that comment's, dropping anything typed.
      chosen.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          text.setText((String) reader.getValue(comments.get(chosen.getSelectedIndex()), CommentAttributes.TEXT));
        }
      });
    }
    return new Change() {
      public void write(Item issue) {
        String typed = text.getText().trim();
        // Text that trims to nothing fails here, when the change is written, not when the form is
        // built.
        if (typed.length() == 0)
          throw new CantPerform("no text");
        if (kind == EDIT) {
          Item comment = issue.getTransaction().item(comments.get(chosen.getSelectedIndex()));
          comment.setValue(CommentAttributes.TEXT, typed);
          // EDITED with its id kept makes the comment rule send it through editComment rather than
          // add it.
          comment.setValue(SyncState.ATTRIBUTE, SyncState.EDITED);
        } else {
          // Replying "Agreed" to "Yes" stores {quote}Yes{quote}, a line break, then Agreed.
          String quoted = kind == REPLY
            ? "{quote}" + reader.getValue(comments.get(chosen.getSelectedIndex()), CommentAttributes.TEXT) + "{quote}\n" : "";
          // The new item has no id and state NEW, so the upload adds it.
          CommentsField.addComment(issue.getTransaction(), issue.getId(), quoted + typed);
        }
        issue.markLocalChange();
      }
    };
  }

  /**
   * The issue's comments that the server has (with their id), in the order stored.
   */
  private static LongArray serverComments(DBReader reader, final long issue) {
    // Comments that exist only locally have no id and are left out, as are removed ones.
    return reader.query(new DP() {
      public boolean accept(long item, DBReader r) {
        return Long.valueOf(issue).equals(r.getValue(item, CommentAttributes.ISSUE))
          && r.getValue(item, CommentAttributes.ID) != null
          && !Boolean.TRUE.equals(r.getValue(item, Transaction.REMOVED));
      }
    }).copyItemsSorted();
  }
}
