// Stand-in for the host application's query framework: makes the view group of one field item.
package jira.client;

public class ViewGroupFactory {
  public static ViewGroup create(long fieldItem, ViewGroup parent) {
    return new ViewGroup(parent + "/" + fieldItem);
  }
}
