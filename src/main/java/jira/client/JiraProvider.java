/*
 * Provider for JIRA connections. It builds the shared component container, the field registry and
 * the incomplete-issue view, and on startUp wires database triggers, request caching, actions,
 * views and optional remote API tracking. Each connection gets its own child container, which
 * holds its id, settings and new flag before the JiraConnection is instantiated from it. The
 * provider also turns pasted issue URLs into auto-created connection settings and issue names.
 */
package jira.client;

import com.almworks.items.api.Database;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;
import org.picocontainer.defaults.PicoInvocationTargetInitializationException;

public class JiraProvider extends AbstractItemProvider implements JiraContainer {
  public static final Role TYPE_KEY = Role.create("jira", JiraProvider.class);

  private final ComponentContainer container;
  private final IncompleteIssueView metaInfo;

  static {
    LogMasks.register(PasswordMasker.INSTANCE);
    LogMasks.register(LoginResponseMasker.INSTANCE);
  }

  private final ItemSchema schema;
  private final ActionRegistry hub;
  private final FieldRegistry fieldRegistry;
  private final WorkArea storage;
  private final ResourceService resources;

  public JiraProvider(RootContainer containers, Configuration config, SettingsNode settings, ItemSchema schema,
    UiContext context, ActionRegistry hub, ItemSourceLoader loader, WorkArea storage, ResourceService resources)
  {
    super(loadProviderConfig(config, "jira"), settings.subset("connections"), loader, ProviderFeatures.DEFAULT);
    // schema and container are assigned before the view is created below, because
    // IncompleteIssueView's constructor calls getSchema on this provider.
    this.schema = schema;
    this.hub = hub;
    this.storage = storage;
    this.resources = resources;
    this.container = containers.createContainer(getTypeName());
    ResourceRegistry.getInstance().register(
      new ResourceDescriptor("com.almworks.rc.jira.Jira", ResourceKind.DEFAULT, getClass().getClassLoader()));
    // Instance field initializers run before the constructor body, so maxPpc already holds the
    // jira.max.ppc setting when this call may override it.
    readMaxPpc(config);
    fieldRegistry = new FieldRegistry(this.schema.getFields());
    metaInfo = IncompleteIssueView.create(settings.createSubset("metaInfo"), context, this);
  }

  public Object getValue(TypedKey key) {
    return container.getActor(key);
  }

  private int maxPpc = Settings.getInt("jira.max.ppc", 0);

  /**
   * Only a positive configured value replaces the setting: 50 gives 50, while 0, null or a
   * configuration error keep the earlier value.
   */
  private void readMaxPpc(Configuration config) {
    try {
      Integer ppc = (Integer) config.getSetting("jira", ConfigKeys.MAX_PPC);
      if (ppc != null && ppc > 0)
        maxPpc = ppc;
    } catch (ConfigurationException e) {
      // ignore
    }
  }

  public FieldRegistry getFieldRegistry() {
    return fieldRegistry;
  }

  public ItemSchema getSchema() {
    return schema;
  }

  /**
   * Database triggers and the field registry start before anything else; registerCallbacks then
   * adds the workflow step action to the registry's list before the viewer is registered.
   */
  protected void startUp() {
    initDatabase();
    fieldRegistry.start(Lifespan.FOREVER);
    RequestConfig.configureCache(storage.getCacheDir());
    RequestConfig.configureResources(resources);
    registerCallbacks();
    ItemViewers.INSTANCE.register(ItemAttributes.ISSUE, metaInfo);
    registerFactory(ItemAttributes.ISSUE, viewFactory);
    IssueKeyLinker.register(this);
    // the remote API warning hears the check of each full sync
    RemoteApiTracker tracker = (RemoteApiTracker) getValue(RemoteApiTracker.TRACKER_KEY);
    if (tracker != null) {
      container.registerActor(RemoteApiListener.ROLE, new RemoteApiReport(tracker));
      tracker.start();
    }
    ItemProcessorChain puller = (ItemProcessorChain) container.getActor(ItemProcessorChain.ROLE);
    // Both processors are added only when the container supplies a processor chain, and they stay
    // for the application's lifetime.
    if (puller != null) {
      puller.add(Lifespan.FOREVER, new DefaultItemProcessor());
      puller.add(Lifespan.FOREVER, new SchemaItemProcessor(schema));
    }
  }

  protected void configureSource(ItemSource source) {
    IssueFields.configure(source);
  }

  private void initDatabase() {
    TimeTrackingPlugin.registerTriggers((Database) getValue(Database.ROLE));
  }

  private void registerCallbacks() {
    ActionRunner.register(hub);
    EditActions.register(hub);
    // the toolbar's workflow actions group offers the workflow action
    fieldRegistry.getWorkflowActions().add(new ActionId(WorkflowStepAction.ID));
    ViewActions.register(hub);
    IncompleteIssueView.registerActions(hub);
  }

  public boolean isSupportedUrl(String url) {
    return IssueKeys.getIssueUrl(url) != null;
  }

  public SettingsNode createConnectionSettings(String url) {
    // Returns null for addresses that IssueKeys does not recognize, matching isSupportedUrl.
    String baseUrl = IssueKeys.getIssueUrl(url);
    if (baseUrl == null)
      return null;
    SettingsNode settings = SettingsFactory.create();
    settings.setString("baseURL", baseUrl);
    settings.setBoolean("authenticate", false);
    settings.setString("providerName", stripScheme(baseUrl) + " (auto)");
    return settings;
  }

  private String stripScheme(String url) {
    // Without "://", the text is returned unchanged.
    int p = url.indexOf("://");
    if (p < 0)
      return url;
    else
      return url.substring(p + 3);
  }

  protected ProviderView createMetaView() {
    return JiraViews.create(container, this);
  }

  protected ProviderView createViewFor(Connection connection) {
    // A non-JIRA connection fails the assertion when assertions are enabled and otherwise yields
    // null.
    if (!(connection instanceof JiraConnection)) {
      assert false;
      return null;
    }
    return JiraViews.create(container, (JiraConnection) connection);
  }

  public Connection createConnection(String id, ReadonlyConfiguration settings, boolean isNew) {
    assert id != null;
    ComponentContainer child = container.createSubcontainer(id);
    // These actors are registered before instantiate so that the child container can supply them
    // to the new JiraConnection.
    child.registerActor(ComponentContainer.ROLE, child);
    child.registerActor(Role.create("providerID"), id);
    child.registerActor(Role.create("readonlyConfiguration"), settings);
    child.registerActor(Role.create("isNew"), isNew);
    try {
      JiraConnection connection = (JiraConnection) child.instantiate(JiraConnection.class);
      // Registered after instantiation because SyncAction needs the created connection.
      child.registerActor(SyncComponentBase.ROLE, new SyncAction(connection, new SyncTypes(child), new CustomFieldSyncFactory()));
      return connection;
    } catch (PicoInvocationTargetInitializationException e) {
      // Unwraps a ConnectionSetupException so callers see it directly; any other cause propagates
      // inside the container's exception.
      Throwable cause = e.getCause();
      if (cause instanceof ConnectionSetupException)
        throw (ConnectionSetupException)cause;
      else
        throw e;
    }
  }

  public String getTypeName() {
    return "jira";
  }

  public String getProviderName() {
    return "JIRA";
  }

  public String getSettingsKey() {
    return "jira";
  }

  public AddressPrompt createAddressPrompt() {
    return new JiraAddressPrompt(this);
  }

  public HelpTopic getHelpTopic() {
    return ItemAttributes.HELP;
  }

  public String getConnectionName(String url) {
    IssueKeys keys = IssueKeys.parse(url);
    // Null when the URL does not parse as an issue key.
    return keys != null ? keys.getIssueNumber() : null;
  }

  public int getMaxPpc() {
    return maxPpc;
  }
}
