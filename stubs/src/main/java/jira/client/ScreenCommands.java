// Stand-in for the host application itself: the example host's commands that do what a mouse does in an open dialog or merge table.
package jira.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.PrintStream;

/**
 * dialog [ok|cancel] | check NAME on|off | merge [FIELD local|server]
 */
class ScreenCommands {
  private ScreenCommands() {
  }

  static boolean run(RootContainer root, String[] words, PrintStream out) {
    String command = words[0];
    if (!command.equals("dialog") && !command.equals("check") && !command.equals("merge"))
      return false;
    waitForAwt();
    // a dialog of a form (no edit dialog content) is the attachment commands' to fill
    DialogManager manager = (DialogManager) root.getActor(DialogManager.ROLE);
    DialogBuilder open = manager == null ? null : manager.getOpenDialog();
    if (command.equals("dialog") && (open == null || open.getDialogContent() == null))
      return false;
    try {
      if (command.equals("merge"))
        out.print(merge(root, words));
      else
        out.print(dialog(root, words));
    } catch (CantPerform e) {
      out.println(command + ": " + e.getMessage());
    }
    return true;
  }

  /**
   * Shows the open dialog's check boxes, ticks or clears one by its text, or presses OK or Cancel.
   */
  private static String dialog(RootContainer root, final String[] words) {
    DialogManager dialogs = (DialogManager) root.getActor(DialogManager.ROLE);
    final DialogBuilder dialog = dialogs == null ? null : dialogs.getOpenDialog();
    if (dialog == null)
      throw new CantPerform("no dialog is open");
    final StringBuilder result = new StringBuilder();
    EditorWindow.onAwt(new Runnable() {
      public void run() {
        CheckList list = (CheckList) find(dialog.getComponent(), CheckList.class);
        if (words[0].equals("check")) {
          if (list == null || words.length < 3)
            throw new CantPerform("usage: check NAME on|off, in a dialog with check boxes");
          String name = words[1].replace('_', ' ');
          Object found = null;
          for (int i = 0; i < list.getModel().getSize(); i++)
            if (list.getText(list.getModel().getElementAt(i)).equalsIgnoreCase(name))
              found = list.getModel().getElementAt(i);
          if (found == null)
            throw new CantPerform("no check box " + name + " in " + dialog);
          list.setChecked(found, words[2].equals("on"));
        } else if (words.length > 1) {
          boolean saved = dialog.close(words[1].equals("ok"));
          result.append(dialog).append(": ").append(words[1]).append(saved ? ", saved" : ", nothing saved").append('\n');
          return;
        }
        result.append(dialog).append('\n');
        javax.swing.JLabel hint = (javax.swing.JLabel) find(dialog.getComponent(), javax.swing.JLabel.class);
        if (hint != null)
          result.append("  hint: ").append(hint.getText().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
        for (int i = 0; list != null && i < list.getModel().getSize(); i++) {
          Object element = list.getModel().getElementAt(i);
          result.append("  [").append(list.getCheckedModel().isChecked(element) ? 'x' : ' ').append("] ")
            .append(list.getText(element)).append('\n');
        }
      }
    });
    return result.toString();
  }

  /**
   * Shows the open merge editor's table, or takes the local or the server value of a field in it.
   */
  private static String merge(RootContainer root, final String[] words) {
    EditControl control = (EditControl) root.getActor(EditControl.ROLE);
    EditorWindow editor = control == null ? null : (EditorWindow) control.getEditor();
    final MergeTable table = editor == null || editor.isClosed() ? null : MergeTable.find(editor.getModel());
    if (table == null)
      throw new CantPerform("no merge editor is open");
    final StringBuilder result = new StringBuilder();
    EditorWindow.onAwt(new Runnable() {
      public void run() {
        if (words.length > 2)
          result.append(table.resolve(words[1].replace('_', ' '), words[2].equals("local"))).append('\n');
        else
          result.append(table.describe());
      }
    });
    return result.toString();
  }

  private static Component find(Component root, Class type) {
    if (type.isInstance(root))
      return root;
    if (root instanceof Container) {
      for (Component child : ((Container) root).getComponents()) {
        Component found = find(child, type);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * Lets what was handed to the AWT thread (a dialog opening) run first.
   */
  private static void waitForAwt() {
    if (EventQueue.isDispatchThread())
      return;
    try {
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
        }
      });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
