package jira.client;

/**
 * The HTTP connector of one server connection: its client and cookies, its client options and the
 * attribute store where facts learned about the server (such as its version) are cached.
 */
public class JiraConnection extends HttpClientProvider implements Connection, IssueSource, Owner {
  /**
   * The store is in memory until setAttributeStore replaces it.
   */
  private AttributeStore attributeStore = new MemoryStateStorage();

  public JiraConnection() {
    this(ConnectionSettings.DEFAULT);
  }

  public JiraConnection(ConnectionSettings settings) {
    super(settings, ClientOptions.DEFAULT.copy());
  }

  public ComponentContext getComponentContext() {
    return context;
  }

  public ConnectorOption getOption() {
    return option;
  }

  public StateListener getStateListener() {
    return stateListener;
  }

  public LoginHandler getLoginHandler() {
    return loginHandler;
  }

  /**
   * The facts store is per connector by default; a connection's context may give its own store so
   * that facts outlive one request.
   */
  public synchronized void setAttributeStore(AttributeStore attributeStore) {
    // A null store is ignored and the current one kept, so getAttributeStore never returns null.
    if (attributeStore != null)
      this.attributeStore = attributeStore;
  }

  public synchronized AttributeStore getAttributeStore() {
    return attributeStore;
  }

  public void setEncoding(String encoding) {
    getOptions().setEncoding(encoding);
  }

  public void setCompression(boolean compression) {
    getOptions().setCompression(compression);
  }

  public void setClientName(String clientName) {
    // A null name leaves the client name as it was.
    if (clientName != null)
      getOptions().setClientName(clientName);
  }

  // Parts given by the connection's context through FieldKeyUtil.createConnector.
  private StateListener stateListener = StateListener.NONE;
  private LoginHandler loginHandler = LoginHandler.NONE;
  private ConnectorOption option;
  private ComponentContext context;

  public JiraConnection(StateListener stateListener, LoginHandler loginHandler) {
    // this() runs first so the default settings and options are in place before the listeners are
    // set.
    this();
    this.stateListener = stateListener;
    this.loginHandler = loginHandler;
  }

  /**
   * Ties the connection to the lifespan: its connections are released when the lifespan ends.
   */
  public void attach(org.almworks.util.detach.Lifespan life, ComponentContext context) {
    this.context = context;
    // Without a lifespan, nothing here ever calls release.
    if (life != null) {
      life.add(new org.almworks.util.detach.Detach() {
        public void detach() {
          release();
        }
      });
    }
  }

  public void setOption(ConnectorOption option) {
    this.option = option;
  }

  // The host connection: JiraProvider.createConnection has the connection's container instantiate
  // it from the actors registered there (the container itself, "providerID",
  // "readonlyConfiguration", "isNew").
  private ComponentContainer container;
  private String connectionId;
  private ReadonlyConfiguration configuration;
  private boolean isNew;
  private JiraFacade facade;

  /**
   * Builds the connection's JiraFacade from its settings. A bad or empty address is a
   * ConnectionSetupException. The provider's limit of projects per connection goes to the
   * builder's third argument, which the builder passes on as the facade's project limit.
   */
  public JiraConnection(ComponentContainer container, String providerID, ReadonlyConfiguration readonlyConfiguration,
    boolean isNew)
  {
    // this() supplies the default settings and the in-memory attribute store.
    this();
    this.container = container;
    this.connectionId = providerID;
    this.configuration = readonlyConfiguration;
    this.isNew = isNew;
    JiraProvider provider = (JiraProvider) container.getActor(JiraContainer.ROLE);
    // Without a provider actor, the project limit passed to the builder is 0.
    int maxProjects = provider == null ? 0 : provider.getMaxPpc();
    ConnectionBuilder builder;
    try {
      // after a failed login the user is asked for credentials
      builder = ConnectionBuilder.create(readonlyConfiguration, container, maxProjects, null,
        new LoginPrompt(container, ConnectionConfig.getUrl(readonlyConfiguration), getConnectionName()));
    } catch (ConfigurationException e) {
      // The provider id is added to the message and the configuration error is kept as the cause.
      throw new ConnectionSetupException("cannot set up connection " + providerID + ": " + e.getMessage(), e);
    }
    facade = builder.buildClient();
    // A null facade stops construction, so a connection built here always has a facade.
    if (facade == null)
      throw new ConnectionSetupException("cannot set up connection " + providerID + " to " + builder.getUrl());
  }

  public String getId() {
    return connectionId;
  }

  public String getConnectionId() {
    return connectionId;
  }

  /**
   * The name the user gave the connection, or else its server address.
   */
  public String getConnectionName() {
    String name = ConnectionConfig.getName(configuration);
    // If no name is set, the server address is used instead.
    return name != null ? name : ConnectionConfig.getUrl(configuration);
  }

  public ReadonlyConfiguration getConfiguration() {
    return configuration;
  }

  public boolean isNew() {
    return isNew;
  }

  public JiraFacade getFacade() {
    return facade;
  }

  public Object getActor(org.almworks.util.TypedKey key) {
    // A connection built without a container has no actors, so every key gives null.
    return container == null ? null : container.getActor(key);
  }

  public com.almworks.items.api.Database getDatabase() {
    return (com.almworks.items.api.Database) getActor(com.almworks.items.api.Database.ROLE);
  }

  /**
   * The item that stands for this connection in the item database; 0 without a database.
   */
  public long getConnectionItem() {
    com.almworks.items.api.Database db = getDatabase();
    // The identifier depends only on the connection id, so every call names the same database
    // object.
    return db == null ? 0 : db.materialize(new com.almworks.items.api.DBIdentifiedObject("jira:connection:" + connectionId));
  }

  /**
   * The map is synchronized because the connection's tasks read and write it from their own
   * threads.
   */
  private final java.util.Map properties = java.util.Collections.synchronizedMap(new java.util.HashMap());
  /**
   * These fields are volatile so values set on one thread are seen on others without a lock.
   */
  private volatile long serverTime;
  private volatile long size;

  /**
   * Values that the tasks of this connection keep between requests (such as a learned page size).
   */
  public java.util.Map getProperties() {
    return properties;
  }

  /**
   * The server's clock (ms) as last reported by a response, or 0 when unknown.
   */
  public long getServerTime() {
    return serverTime;
  }

  public void setServerTime(long serverTime) {
    this.serverTime = serverTime;
  }

  /**
   * Bytes received through this connection.
   */
  public long getSize() {
    return size;
  }

  public void addSize(long bytes) {
    size += bytes;
  }

  /**
   * A loader for the URL that runs with this connection's session.
   */
  public HttpLoader createLoader(String url, MethodFactory methodFactory) {
    return new HttpLoader(this, url, methodFactory);
  }

  private final SyncListeners syncState = new SyncListeners();

  /**
   * The listeners of this connection's sync runs.
   */
  public SyncListeners getSyncState() {
    return syncState;
  }

  /**
   * The connection's settings as its query helpers read them.
   */
  public JiraConnectionConfig getConfig() {
    // A new wrapper is made on each call, so it reads the current configuration.
    return new JiraConnectionConfig(getConfiguration());
  }

  /**
   * The item database of this connection's items.
   */
  public ItemDatabase getItemDatabase() {
    return new ItemDatabase(getDatabase(), getConnectionItem());
  }

  private final SettingsNode settings = new SettingsNode();

  /**
   * The settings of this connection under the path of names.
   */
  public SettingsNode getSettings(String[] path) {
    // An empty path returns the root settings node.
    SettingsNode node = settings;
    for (String name : path)
      node = node.subset(name);
    return node;
  }

  /**
   * Usable once the connection has its client and an item database.
   */
  public boolean isUsable() {
    // Both a client and a database are needed; either one alone is not enough.
    return facade != null && getDatabase() != null;
  }

  public ItemProvider getProvider() {
    return new ItemProvider(getDatabase());
  }

  public com.almworks.items.api.ItemReference getConnectionRef() {
    return new FixedItemReference(getConnectionItem());
  }

  // The connection as the local search, sync and upload see it (IssueSource).
  private final ConnectionStateModel stateModel = new ConnectionStateModel();
  private final ErrorSink errorSink = new ErrorSink();
  private final ResultSink resultSink = new ResultSink();
  private final Configuration localConfig = new Configuration();
  private final FieldDescriptors fieldDescriptors = FieldDescriptors.of(SyncFieldBindings.create());
  private SyncContext syncContext;
  private UploadServices uploadServices;
  private volatile DateWindow syncHistory;

  public java.util.Set getJiraIds() {
    java.util.Set ids = new java.util.LinkedHashSet();
    // Without a database the result is null. With a database that has no issues, the result is an
    // empty set.
    if (getDatabase() == null)
      return null;
    for (Item issue : new Transaction(getDatabase(), getConnectionItem()).getAll(IssueSchema.TYPE).getItems()) {
      Integer id = issue.getValue(IssueAttributes.ID);
      // Issues without a server id and removed issues are left out. The LinkedHashSet keeps the
      // order of the items and drops duplicate ids.
      if (id != null && !Boolean.TRUE.equals(issue.getValue(Transaction.REMOVED)))
        ids.add(id);
    }
    return ids;
  }

  public Configuration getConfig(String place, String part) {
    return localConfig.getSubset(place).getSubset(part);
  }

  public boolean isUploadAllowed() {
    return isUsable();
  }

  public boolean isEditAllowed() {
    return isUsable();
  }

  public Object getNoticeSource() {
    return this;
  }

  public Object getNoticeOwner() {
    return this;
  }

  public RoleContainer getTaskContext() {
    return container;
  }

  /**
   * Runs each sync job with this connection's facade; an auth failure is handed to the job, then
   * thrown on to the sync that runs it. After the project metadata sync the connection's projects
   * are registered.
   */
  public TaskExecutor getExecutor() {
    return new TaskExecutor() {
      public void execute(SyncListener job) {
        // start always comes before download. finish is reached only when download returns
        // normally; an exception other than AuthException skips both fail and finish.
        job.start(JiraConnection.this);
        try {
          job.download(facade);
        } catch (AuthException e) {
          job.fail(e);
          // The exception is rethrown after the job has seen it, so the sync running the job fails
          // as well.
          throw e;
        }
        job.finish(null);
        // the projects just loaded are what the issue-key links look up
        if (job instanceof ProjectMetadataSync)
          ConnectionProjects.register(JiraConnection.this);
      }
    };
  }

  public synchronized SyncContext getServer() {
    // The context is created once, under the lock, and keeps the database, item and settings it
    // had on first use.
    if (syncContext == null)
      syncContext = new SyncContext(getDatabase(), getConnectionItem(), getSyncSettings());
    return syncContext;
  }

  public ErrorSink getErrorSink() {
    return errorSink;
  }

  public Owner getOwner() {
    return this;
  }

  public FieldDescriptors getFields() {
    return fieldDescriptors;
  }

  public synchronized UploadServices getContext() {
    // The upload services are built once, under the lock, on first use.
    if (uploadServices == null)
      uploadServices = new UploadServices(this, UploadBuilder.build(SyncFieldBindings.create().createDiffer()));
    return uploadServices;
  }

  public void prepare(UploadSender sender) {
    sender.start();
  }

  private final EventSink uploadEvents = new EventSink();
  private UploadQueue uploadQueue;

  /**
   * The upload queue of this connection, created on first use.
   */
  public synchronized UploadQueue getUploadQueue() {
    if (uploadQueue == null)
      uploadQueue = new UploadQueue(this);
    return uploadQueue;
  }

  /**
   * What the uploads of this connection reported (conflicts, errors).
   */
  public EventSink getUploadEvents() {
    return uploadEvents;
  }

  /**
   * Stops the upload of this connection when the host lets the connection go.
   */
  public void stop() {
    UploadQueue queue;
    // The queue is read under the lock but stopped outside it, so stopping never holds this
    // connection's lock.
    synchronized (this) {
      queue = uploadQueue;
    }
    if (queue != null)
      queue.stop();
  }

  public ConnectionStateModel getRuntime() {
    return stateModel;
  }

  public ConnectionStateModel getStateModel() {
    return stateModel;
  }

  public SyncSettings getSyncSettings() {
    // New settings are made on each call; the arguments are fixed here.
    return new SyncSettings(null, true);
  }

  public DateWindow getSyncHistory() {
    return syncHistory;
  }

  public void updateTiming(DateWindow window) {
    syncHistory = window;
  }

  public ResultSink getResultSink() {
    return resultSink;
  }

  // Local queries over this connection, as the host runs and shows them.

  /**
   * The task that downloads the issues of a local query; localQuery selects the local issues the
   * query shows (those the search leaves out are loaded again), localItems are those issues when
   * known, or null.
   */
  public BackgroundTask createQuerySync(String name, Constraint query, com.almworks.items.api.DBFilter localQuery,
    com.almworks.integers.LongList localItems, ResultHandler handler)
  {
    // localItems may be null when the local issues are not known yet.
    return new FilterSyncTask(name, this, handler, query, localQuery, localItems);
  }

  /**
   * The browser addresses of a local query, with a warning when they differ from it.
   */
  public QueryUrlInfo describeQuery(Constraint query, com.almworks.items.api.DBReader reader) {
    return new QueryInfoHelper(this).describeQuery(query, reader);
  }
}
