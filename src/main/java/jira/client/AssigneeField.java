package jira.client;

import org.almworks.util.detach.Lifespan;

/**
 * Binds the assignee selector of the issue editor.
 */
class AssigneeField {
  private AssigneeField() {
  }

  /**
   * Shows the model's assignee; the reporter selector supplies the recent choices.
   */
  public static void bind(Lifespan life, EditModel values, AssigneeSelector field, ReporterSelector recent) {
    // Binds the model's ASSIGNEE to the selector for the given lifespan.
    IssueFields.ASSIGNEE.bind(life, values, field);
  }
}
