// Stand-in for the host application's base class of item providers (one per tracker type), written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * The host creates a provider, calls startUp once, asks it for connections and views, and lets it
 * configure the item sources that the loader registers.
 */
public abstract class AbstractItemProvider {
  private final Configuration config;
  private final SettingsNode connectionSettings;
  private final ItemSourceLoader loader;
  private final ProviderFeatures features;
  private final Map<Object, Object> factories = Collections15.linkedHashMap();
  private final DataContext dataContext;

  /**
   * The factory of item views that the host offers every provider; providers register it for their
   * item types.
   */
  protected final Object viewFactory = new Object();

  protected AbstractItemProvider(Configuration config, SettingsNode connectionSettings, ItemSourceLoader loader,
    ProviderFeatures features)
  {
    this.config = config;
    this.connectionSettings = connectionSettings;
    this.loader = loader;
    this.features = features;
    dataContext = new DataContext(loader);
    loader.addProvider(this);
  }

  /**
   * The provider's own subset of the application configuration.
   */
  protected static Configuration loadProviderConfig(Configuration config, String name) {
    return config.getSubset(name);
  }

  public Configuration getConfiguration() {
    return config;
  }

  public SettingsNode getConnectionSettings() {
    return connectionSettings;
  }

  public DataContext getContext() {
    return dataContext;
  }

  public abstract Object getValue(TypedKey key);

  /**
   * An actor of the provider's container.
   */
  public Object getComponent(TypedKey key) {
    return getValue(key);
  }

  protected void registerFactory(Object itemType, Object factory) {
    factories.put(itemType, factory);
  }

  public Object getFactory(Object itemType) {
    return factories.get(itemType);
  }

  protected abstract void startUp();

  protected void configureSource(ItemSource source) {
  }

  protected abstract ProviderView createMetaView();

  protected abstract ProviderView createViewFor(Connection connection);

  public abstract Connection createConnection(String id, ReadonlyConfiguration settings, boolean isNew);

  public abstract String getTypeName();

  public abstract String getProviderName();

  public abstract boolean isSupportedUrl(String url);

  public abstract SettingsNode createConnectionSettings(String url);

  public abstract String getConnectionName(String url);

  public abstract AddressPrompt createAddressPrompt();
}
