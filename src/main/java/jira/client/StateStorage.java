package jira.client;

/**
 * Keeps the session state of a connection (its cookies, as FormParams) between requests and runs.
 */
public interface StateStorage {
  void save(FormParams state);

  /**
   * Gives back the state a later request or run continues with, as save stored it.
   */
  FormParams load();
}
