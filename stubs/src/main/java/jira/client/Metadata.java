// Stand-in for the host application's connection setting that JiraFacade.create reads from the settings source.
package jira.client;

import org.almworks.util.TypedKey;

public class Metadata {
  public static final TypedKey<Metadata> KEY = TypedKey.create("metadata");
}
