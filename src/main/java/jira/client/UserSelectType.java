/*
 * Choices for user searches: empty, current, user or group; copyValues returns a fresh array.
 */
package jira.client;

public enum UserSelectType {
  EMPTY,
  CURRENT,
  USER,
  GROUP;

  public static UserSelectType[] copyValues() {
    return values().clone();
  }

  public static UserSelectType fromName(String name) {
    return Enum.valueOf(UserSelectType.class, name);
  }
}
