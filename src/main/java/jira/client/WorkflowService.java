package jira.client;

/**
 * The application-wide source of workflow actions, when one is registered with Services.
 */
public interface WorkflowService {
  /**
   * getActions on the set returns copies, so readers cannot change its contents.
   */
  WorkflowActionSet getWorkflowActions();
}
