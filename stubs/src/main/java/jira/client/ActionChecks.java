// Stand-in for the host application's checks that disable a UI action, written from its callers.
package jira.client;

public class ActionChecks {
  public static void condition(boolean condition) {
    CantPerform.check(condition);
  }

  public static Object notNull(Object value) {
    return CantPerform.checkNotNull(value);
  }
}
