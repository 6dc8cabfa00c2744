// Stand-in for the host application's builder of a dialog with an id, written from its callers.
package jira.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows its content with OK and Cancel (not modal; a window only with a display). OK runs the OK
 * action, or, for an edit dialog's content, saves what changed; both buttons close the dialog. While
 * it is open the host's automation finds it (getOpen, and the dialog manager that made it).
 */
public class DialogBuilder {
  private static DialogBuilder open;

  private final String id;
  private final DialogManager manager;

  public DialogBuilder(String id) {
    this(id, null);
  }

  DialogBuilder(String id, DialogManager manager) {
    this.id = id;
    this.manager = manager;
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

  public String getTitle() {
    return title;
  }

  /**
   * The action of the OK button (named after it); without one OK saves an edit dialog's content.
   */
  public void setOkAction(BaseAction action) {
    okAction = action;
  }

  public Object getContent() {
    return content;
  }

  /**
   * The dialog's content as an edit dialog's content, or null.
   */
  public DialogContent getDialogContent() {
    if (content instanceof DialogContentSource)
      return ((DialogContentSource) content).asDialogContent();
    return content instanceof DialogContent ? (DialogContent) content : null;
  }

  public JComponent getComponent() {
    DialogContent dialogContent = getDialogContent();
    return dialogContent != null ? dialogContent.getComponent() : content instanceof JComponent ? (JComponent) content : null;
  }

  public boolean isShown() {
    return shown && !closed;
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
   * Opens the dialog; an edit dialog's content first shows its saved state.
   */
  public void show() {
    DialogContent dialogContent = getDialogContent();
    if (dialogContent != null)
      dialogContent.applyChanges();
    shown = true;
    closed = false;
    synchronized (DialogBuilder.class) {
      open = this;
    }
    if (manager != null)
      manager.opened(this);
    final Component component = getComponent();
    if (GraphicsEnvironment.isHeadless() || component == null)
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
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            close();
          }
        });
        dialog.getContentPane().add(component, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(480, 360);
        dialog.setVisible(true);
      }
    });
  }

  /**
   * Presses OK: the OK action runs in the dialog's context (CantPerform when it is disabled), or an
   * edit dialog saves what changed; then the dialog closes.
   */
  public String pressOk() {
    if (okAction == null)
      return close(true) ? "saved" : "closed";
    ActionContext context = new ActionContext();
    context.putSourceObject(FileSource.ROLE, new FileSource());
    context.putSourceObject(DialogOwner.ROLE, new DialogOwner(dialog));
    context.setComponent(dialog);
    okAction.actionPerformed(context);
    close(false);
    return "performed \"" + okAction + "\"";
  }

  /**
   * Cancel: closes the dialog, saving nothing.
   */
  public void close() {
    close(false);
  }

  /**
   * OK (an edit dialog's content saves its changes, if any) or Cancel; closes the dialog. Returns
   * whether it saved.
   */
  public boolean close(boolean ok) {
    if (closed || !shown)
      return false;
    closed = true;
    DialogContent dialogContent = getDialogContent();
    boolean saved = ok && dialogContent != null && dialogContent.hasChanges();
    if (saved)
      dialogContent.save();
    if (dialogContent != null)
      dialogContent.dispose();
    if (dialog != null) {
      final JDialog d = dialog;
      javax.swing.SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          d.dispose();
        }
      });
    }
    if (manager != null)
      manager.closed(this);
    return saved;
  }

  public String toString() {
    return "dialog \"" + title + "\"";
  }
}
