package jira.client;

/**
 * Keys of the item sources that hold the servers' metadata.
 */
public class MetadataModule {
  /** The projects of all connections, as ItemData with a KeyedItem value and a ConnectionRef. */
  public static final String PROJECTS = "jira.projects";

  private MetadataModule() {
  }
}
