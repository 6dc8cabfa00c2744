// Stand-in for the host application's product information.
package jira.client;

public class Product {
  public static String getName() {
    return "Issue Tracker";
  }
}
