package jira.client;

public enum UserSelectType {
  EMPTY,
  CURRENT,
  USER,
  GROUP;

  /**
   * Each caller gets its own array and may change it.
   */
  public static UserSelectType[] copyValues() {
    return (UserSelectType[]) values().clone();
  }

  /**
   * Throws IllegalArgumentException for an unknown name.
   */
  public static UserSelectType fromName(String name) {
    return (UserSelectType) Enum.valueOf(UserSelectType.class, name);
  }
}
