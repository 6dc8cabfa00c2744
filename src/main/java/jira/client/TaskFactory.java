package jira.client;

/**
 * Builds the task of one facade request. JiraFacade.runRequest passes the request's AuthRequest
 * and registers the returned JiraTaskBase with the responder.
 */
public interface TaskFactory {
  /**
   * The argument is the request's AuthRequest, and the result must be a JiraTaskBase.
   */
  Object invoke(Object argument);
}
