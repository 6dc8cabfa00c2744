// Stand-in for the host application's layout framework: the layout entry for the fields not placed.
package jira.client;

public class CommonTypes {
  public static final String REMAINING_FIELDS = "*";

  private CommonTypes() {
  }
}
