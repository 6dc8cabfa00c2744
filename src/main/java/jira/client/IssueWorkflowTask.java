/*
 * Carries one issue key into a LOAD_ISSUE_WORKFLOW task that reports progress, and holds the
 * transitions a loader stores through setTransitions. getTransitions is null until then.
 */
package jira.client;

import java.util.List;

public class IssueWorkflowTask extends IssueTask {
  private final String key;
  private List transitions;

  public IssueWorkflowTask(IssueContext context, ProgressListener progress, ComponentContext componentContext,
    String key)
  {
    super(TaskKind.LOAD_ISSUE_WORKFLOW, context, progress, componentContext);
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public List getTransitions() {
    return transitions;
  }

  public void setTransitions(List transitions) {
    this.transitions = transitions;
  }
}
