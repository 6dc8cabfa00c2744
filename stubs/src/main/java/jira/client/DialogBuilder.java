// Stand-in for the host application's builder of a dialog with an id, written from its callers.
package jira.client;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Shows its content with OK and Cancel: the content shows its saved state when the dialog opens, OK
 * saves what changed, both close it. The dialog manager that made the builder knows it while it is
 * open, as the host's automation does (a window only with a display).
 */
public class DialogBuilder {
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
  private boolean buttons;
  private boolean shown;
  private JDialog window;

  public void initButtons() {
    buttons = true;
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
    return shown;
  }

  /**
   * Opens the dialog (on the AWT thread, as its callers do).
   */
  public void show() {
    DialogContent dialogContent = getDialogContent();
    if (dialogContent != null)
      dialogContent.applyChanges();
    shown = true;
    if (manager != null)
      manager.opened(this);
    if (GraphicsEnvironment.isHeadless())
      return;
    window = new JDialog((java.awt.Frame) null, title, false);
    window.getContentPane().add(getComponent(), BorderLayout.CENTER);
    if (buttons) {
      JPanel row = new JPanel();
      row.add(button("OK", true));
      row.add(button("Cancel", false));
      window.getContentPane().add(row, BorderLayout.SOUTH);
    }
    window.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    window.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close(false);
      }
    });
    window.pack();
    window.setVisible(true);
  }

  private JButton button(String text, final boolean ok) {
    JButton button = new JButton(text);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close(ok);
      }
    });
    return button;
  }

  /**
   * OK (the content saves its changes, if any) or Cancel; closes the dialog. Returns whether it saved.
   */
  public boolean close(boolean ok) {
    if (!shown)
      return false;
    shown = false;
    DialogContent dialogContent = getDialogContent();
    boolean saved = ok && dialogContent != null && dialogContent.hasChanges();
    if (saved)
      dialogContent.save();
    if (dialogContent != null)
      dialogContent.dispose();
    if (window != null)
      window.dispose();
    if (manager != null)
      manager.closed(this);
    return saved;
  }

  public String toString() {
    return "dialog \"" + title + "\"";
  }
}
