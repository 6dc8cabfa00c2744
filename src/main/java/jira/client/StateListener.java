package jira.client;

/**
 * Told about the state of a connection; NONE when the context names none.
 */
public interface StateListener {
  /**
   * Shared instance for contexts that name no listener; it overrides nothing.
   */
  StateListener NONE = new StateListener() {
  };
}
