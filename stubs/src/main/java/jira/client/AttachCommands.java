// Stand-in for the host application itself: the example host's commands that answer its dialogs in place of a user (the open dialog, the file chooser, the name prompt) and drop files on an issue view.
package jira.client;

import java.awt.Component;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * dialog [FIELD [VALUE] | ok | cancel] | choose FILE... | answer NAME | drop KEY FILE...
 */
class AttachCommands {
  private AttachCommands() {
  }

  static boolean run(JiraConnection connection, String[] words, PrintStream out) {
    String command = words[0];
    if (command.equals("dialog")) {
      dialog(words, out);
    } else if (command.equals("choose") && words.length > 1) {
      File[] files = new File[words.length - 1];
      for (int i = 1; i < words.length; i++)
        files[i - 1] = new File(words[i]);
      FileDialogs.chooseNext(files);
      out.println("the next file chooser takes " + java.util.Arrays.asList(files));
    } else if (command.equals("answer") && words.length > 1) {
      RenameDialog.answerNext(words[1]);
      out.println("the next name prompt takes " + words[1]);
    } else if (command.equals("drop") && words.length > 2) {
      drop(connection, words, out);
    } else {
      return false;
    }
    return true;
  }

  /**
   * Types into the open dialog's field named by its label, reads it, or presses its buttons.
   */
  private static void dialog(final String[] words, PrintStream out) {
    final DialogBuilder dialog = DialogBuilder.getOpen();
    if (dialog == null) {
      out.println("no dialog is open");
      return;
    }
    if (words.length == 1) {
      out.println("dialog \"" + dialog.getTitle() + "\"");
    } else if (words[1].equals("ok")) {
      try {
        String done = dialog.pressOk();
        ThreadGate.awaitBackground(10000);
        out.println("dialog " + dialog.getTitle() + ": " + done);
      } catch (CantPerform e) {
        out.println("dialog " + dialog.getTitle() + ": disabled" + (e.getMessage() == null ? "" : ": " + e.getMessage()));
      }
    } else if (words[1].equals("cancel")) {
      dialog.close();
      out.println("dialog " + dialog.getTitle() + ": cancelled");
    } else {
      final StringBuilder value = new StringBuilder();
      for (int i = 2; i < words.length; i++)
        value.append(i > 2 ? " " : "").append(words[i].replace('_', ' '));
      final String[] result = new String[1];
      try {
        EditorWindow.onAwt(new Runnable() {
          public void run() {
            Component field = EditorWindow.findField((Component) dialog.getContent(), EditorWindow.normalize(words[1]));
            if (field == null)
              throw new CantPerform("no field " + words[1] + " in the dialog");
            result[0] = words.length > 2 ? EditorWindow.enterInto(field, value.toString()) : EditorWindow.shown(field);
          }
        });
        out.println(words[1] + " = " + result[0]);
      } catch (CantPerform e) {
        out.println("dialog " + words[1] + ": " + e.getMessage());
      }
    }
  }

  /**
   * Drops the files on the issue as the issue view shows it; the view hands the drop to the host.
   */
  private static void drop(JiraConnection connection, String[] words, PrintStream out) {
    long item = LocalCommands.findIssue(connection, words[1]);
    if (item == 0) {
      out.println("no local issue " + words[1]);
      return;
    }
    BaseItemView view = (BaseItemView) ItemViewers.INSTANCE.getViewer(ItemAttributes.ISSUE);
    LoadedItemWrapper area = new LoadedItemWrapper(connection);
    area.putValue(Long.class, item);
    final String key = words[1];
    area.putValue(KeyedItem.class, new KeyedItem() {
      public String getKey() {
        return key;
      }
    });
    List<File> files = Collections15.arrayList();
    for (int i = 2; i < words.length; i++)
      files.add(new File(words[i]));
    view.showDialog(ActionCommands.actionHost(connection, out), area, files);
  }
}
