/*
 * Validation failure for one field that keeps the raw server text and adds a field-and-value
 * message for the user.
 */
package jira.client;

public class InvalidFieldValueException extends ValidationException {

  public InvalidFieldValueException(String description, String field, String value) {
    super("server validation problem: " + description, "Invalid Field Value", "Invalid value for field " + field + ": " + value);
  }
}
