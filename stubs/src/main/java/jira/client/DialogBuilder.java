// Stand-in for the host application's builder of a dialog with an id, written from its callers.
package jira.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DialogBuilder {
  private static DialogBuilder open;

  private final String id;

  public DialogBuilder(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  private Object content;
  private String title;
  private boolean initializing;
  private boolean shown;
  private boolean closed;
  private BaseAction okAction;
  private JDialog dialog;

  public void initButtons() {
  }

  public void setInitializing(boolean initializing) {
    this.initializing = initializing;
  }

  public void setContent(Object content) {
    this.content = content;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * The action of the OK button (named after it); without one OK only closes the dialog.
   */
  public void setOkAction(BaseAction action) {
    okAction = action;
  }

  public String getTitle() {
    return title;
  }

  public Object getContent() {
    return content;
  }

  public boolean isClosed() {
    return closed;
  }

  /**
   * The dialog the host shows now, or null.
   */
  public static synchronized DialogBuilder getOpen() {
    return open == null || open.closed ? null : open;
  }

  /**
   * Opens the dialog (not modal) with its content and the OK and Cancel buttons; without a display
   * it stays open for the host's commands to fill and press.
   */
  public void show() {
    shown = true;
    synchronized (DialogBuilder.class) {
      open = this;
    }
    if (GraphicsEnvironment.isHeadless() || !(content instanceof Component))
      return;
    EditorWindow.onAwt(new Runnable() {
      public void run() {
        dialog = new JDialog((java.awt.Frame) null, title, false);
        JPanel buttons = new JPanel();
        JButton ok = new JButton(okAction == null ? "OK" : okAction.getName());
        ok.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            try {
              pressOk();
            } catch (CantPerform ex) {
              JOptionPane.showMessageDialog(dialog, ex.getMessage());
            }
          }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            close();
          }
        });
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add((Component) content, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(480, 360);
        dialog.setVisible(true);
      }
    });
  }

  /**
   * Presses OK: the OK action runs in the dialog's context (CantPerform when it is disabled), then
   * the dialog closes.
   */
  public String pressOk() {
    if (okAction != null) {
      ActionContext context = new ActionContext();
      context.putSourceObject(FileSource.ROLE, new FileSource());
      context.putSourceObject(DialogOwner.ROLE, new DialogOwner(dialog));
      context.setComponent(dialog);
      okAction.actionPerformed(context);
    }
    close();
    return okAction == null ? "closed" : "performed \"" + okAction + "\"";
  }

  public void close() {
    closed = true;
    if (dialog != null) {
      final JDialog d = dialog;
      javax.swing.SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          d.dispose();
        }
      });
    }
  }
}
