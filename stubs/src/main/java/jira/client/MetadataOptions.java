// Stand-in for the host application's connection setting that JiraFacade.create reads from the settings source.
package jira.client;

import org.almworks.util.TypedKey;

public class MetadataOptions {
  public static final TypedKey<MetadataOptions> KEY = TypedKey.create("metadataOptions");
}
