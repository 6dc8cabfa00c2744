package jira.client;

/**
 * Thrown when custom field definitions cannot be applied.
 */
public class ValidationHelper extends RuntimeException {
  public ValidationHelper(String message) {
    super(message);
  }

  public static ValidationHelper failure() {
    return new ValidationHelper("Cannot load custom field definitions");
  }

  /**
   * Throws when the entity does not stand for a stored item.
   */
  public static void checkEntity(ItemEntity entity) {
    // A null entity throws as well, and its message then names null.
    if (entity == null || !entity.exists())
      throw new ValidationHelper("No such field: " + entity);
  }

  public ValidationHelper(Throwable cause) {
    super(cause);
  }
}
