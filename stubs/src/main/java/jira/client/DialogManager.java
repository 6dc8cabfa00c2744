// Stand-in for the host application's dialog manager (dialog settings by id), written from its callers.
package jira.client;

import java.util.Map;

import javax.swing.JComponent;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class DialogManager {
  public static final TypedKey<DialogManager> ROLE = TypedKey.create("dialogManager", DialogManager.class);

  private final Map<String, DialogSettings> configs = Collections15.hashMap();
  private Answerer answerer;

  /**
   * The remembered settings of the dialog with the id; the result dialogs made with them are
   * shown through this manager.
   */
  public synchronized Configuration getConfig(String dialogId) {
    DialogSettings config = configs.get(dialogId);
    if (config == null) {
      config = new DialogSettings(this);
      configs.put(dialogId, config);
    }
    return config;
  }

  public DialogBuilder createBuilder(String dialogId) {
    return new DialogBuilder(dialogId, this);
  }

  private final java.util.List<DialogBuilder> open = Collections15.arrayList();

  synchronized void opened(DialogBuilder dialog) {
    open.add(dialog);
  }

  synchronized void closed(DialogBuilder dialog) {
    open.remove(dialog);
  }

  /**
   * The dialog of this manager opened last and still open, or null.
   */
  public synchronized DialogBuilder getOpenDialog() {
    return open.isEmpty() ? null : open.get(open.size() - 1);
  }

  /**
   * Answers this manager's dialogs in place of a user, as the host's automation does; null shows them.
   */
  public synchronized void setAnswerer(Answerer answerer) {
    this.answerer = answerer;
  }

  /**
   * The answerer of the manager whose settings these are, or null.
   */
  static Answerer getAnswerer(Configuration config) {
    if (!(config instanceof DialogSettings))
      return null;
    DialogManager manager = ((DialogSettings) config).manager;
    synchronized (manager) {
      return manager.answerer;
    }
  }

  public interface Answerer {
    /**
     * Fills the dialog's content as a user would and returns the result of the button pressed.
     */
    Object answer(String title, JComponent content, Object okResult, Object cancelResult);
  }

  private static class DialogSettings extends Configuration {
    private final DialogManager manager;

    DialogSettings(DialogManager manager) {
      this.manager = manager;
    }
  }
}
