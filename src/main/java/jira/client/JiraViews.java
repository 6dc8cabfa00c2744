package jira.client;

/**
 * The host's view of the JIRA provider as a whole, or of one of its connections.
 */
public class JiraViews implements ProviderView {
  private final ComponentContainer container;
  private final JiraProvider provider;
  private final JiraConnection connection;

  /**
   * The two factories set exactly one of provider and connection; the other stays null.
   */
  private JiraViews(ComponentContainer container, JiraProvider provider, JiraConnection connection) {
    this.container = container;
    this.provider = provider;
    this.connection = connection;
  }

  public static ProviderView create(ComponentContainer container, JiraProvider provider) {
    return new JiraViews(container, provider, null);
  }

  public static ProviderView create(ComponentContainer container, JiraConnection connection) {
    return new JiraViews(container, null, connection);
  }

  public ComponentContainer getContainer() {
    return container;
  }

  public JiraConnection getConnection() {
    return connection;
  }

  /**
   * The provider's name for the provider view, the connection's name for a connection view.
   */
  public String getTitle() {
    // A provider view relies on a non-null provider, and getConnection returns null for it.
    return connection != null ? connection.getConnectionName() : provider.getProviderName();
  }

  public String toString() {
    return getTitle();
  }
}
