package jira.client;

/**
 * A custom-field definition cannot be bound.
 */
public class FieldException extends Exception {
  /**
   * A checked exception that carries only a message and no cause.
   */
  public FieldException(String message) {
    super(message);
  }
}
