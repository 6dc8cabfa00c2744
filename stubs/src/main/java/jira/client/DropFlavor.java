// Stand-in for the host application's kind of dropped data, written from its callers.
package jira.client;

public class DropFlavor {
  public static final DropFlavor FILES = new DropFlavor();
}
