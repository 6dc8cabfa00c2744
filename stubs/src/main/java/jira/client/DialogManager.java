// Stand-in for the host application's dialog manager (dialog settings by id), written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public class DialogManager {
  public static final TypedKey<DialogManager> ROLE = TypedKey.create("dialogManager", DialogManager.class);

  private final Configuration config = new Configuration();

  /**
   * The remembered settings of the dialog with the id.
   */
  public Configuration getConfig(String dialogId) {
    return config.getSubset(dialogId);
  }

  public DialogBuilder createBuilder(String dialogId) {
    return new DialogBuilder(dialogId);
  }
}
