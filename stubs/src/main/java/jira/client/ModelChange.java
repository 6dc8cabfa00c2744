// Stand-in for the host application's change of an edit model's values, written from its callers.
package jira.client;

import java.util.List;

public class ModelChange {
  private final EditModel model;
  private final List changes;

  public ModelChange(EditModel model, List changes) {
    this.model = model;
    this.changes = changes;
  }

  public EditModel getModel() {
    return model;
  }

  /**
   * The changed keys; the same for any values of the model.
   */
  public List getChanges(EditModel values) {
    return changes;
  }
}
