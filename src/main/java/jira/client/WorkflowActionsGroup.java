package jira.client;

import java.util.List;

/**
 * A toolbar group that shows the workflow actions of a set, with its own settings.
 */
public class WorkflowActionsGroup {
  private final SettingsNode settings;
  private final WorkflowActionSet actions;

  public WorkflowActionsGroup(SettingsNode settings, WorkflowActionSet actions) {
    this.settings = settings;
    this.actions = actions;
  }

  public SettingsNode getSettings() {
    return settings;
  }

  public List getActions() {
    // Each call returns a new copy: it includes actions added before the call and is not changed
    // by later ones.
    return actions.getActions();
  }
}
