// Stand-in for the host application's services for item views (formatting and icons), written from its callers.
package jira.client;

public class ViewServices {
  public static final Role<ViewServices> ROLE = Role.create("viewServices", ViewServices.class);

  public ViewServices() {
  }
}
