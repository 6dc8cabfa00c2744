package jira.client;

/**
 * Keys of the item sources that hold the servers' metadata.
 */
public class MetadataModule {
  /** The projects of all connections, as ItemData with a KeyedItem value and a ConnectionRef. */
  public static final String PROJECTS = "jira.projects";

  /**
   * Holds keys and install only; never instantiated.
   */
  private MetadataModule() {
  }

  /**
   * The metadata sources need no actors of their own; installing marks the module installed.
   */
  public static void install(ModuleContainer container) {
    container.markInstalled("MetadataModule");
  }
}
