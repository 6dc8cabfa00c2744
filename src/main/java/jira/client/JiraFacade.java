/*
 * Entry point for one JIRA server connection. Every request runs against one AuthContext, built in
 * the constructor from the normalized URL and the credentials, and that context also backs the
 * IssueContext responder chain. Read operations create a request object on the chain, call
 * execute, then read its results. Write operations go through runRequest: it picks a responder
 * implementing the needed interface, builds a per-call AuthRequest carrying a SessionProvider, has
 * a TaskFactory build the task and registers it. Setters and cached lookups (server info, edition)
 * write into the same AuthContext, so they affect every later request.
 */
package jira.client;

import java.io.File;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifecycle;
import org.almworks.util.detach.Lifespan;

public class JiraFacade {
  /**
   * Shared attribute store. The constructor creates it, setters write into it, cached lookups keep
   * their results in it, and every TaskFactory reads it through this package-private field.
   */
  final AuthContext store;
  /**
   * Responder chain built on the same store. Read requests execute against it, and runRequest
   * picks a write responder from it by interface.
   */
  private final IssueContext responderChain;

  /**
   * Anonymous connection, with no login, password, attribute store or URL template.
   */
  public JiraFacade(String baseUrl) throws MalformedURLException {
    this(baseUrl, true, null, null, null, null);
  }

  public JiraFacade(String baseUrl, String loginName, String password, String issueUrlTemplate) throws MalformedURLException {
    this(baseUrl, false, loginName, password, null, issueUrlTemplate);
  }

  public JiraFacade(String baseUrl, String loginName, String password, AttributeStore attributeStore,
    String issueUrlTemplate) throws MalformedURLException
  {
    this(baseUrl, false, loginName, password, attributeStore, issueUrlTemplate);
  }

  public JiraFacade(String baseUrl, boolean anonymous, String loginName, String password,
    AttributeStore attributeStore, String issueUrlTemplate) throws MalformedURLException
  {
    // Every other constructor ends here. The URL is normalized before it is stored, and the chain
    // is created from the finished store.
    String baseUrl1 = FieldKeyUtil.normalizeServerUrl(baseUrl);
    Credentials credentials = new Credentials(anonymous, loginName, password);
    store = new AuthContext(baseUrl1, credentials, attributeStore, issueUrlTemplate);
    responderChain = new IssueContext(store);
  }

  /**
   * Limit on how many projects a request may touch. The int default 0, or any negative value,
   * turns off both checkProjectLimit and checkProjectFilter.
   */
  private int maxProjectCount;

  public void setMaxProjectCount(int maxProjectCount) {
    this.maxProjectCount = maxProjectCount;
  }

  public void setTrusted(boolean trusted) {
    // The flag goes into the shared store, where requests built later read it.
    store.put(AttributeKeys.TRUSTED, trusted);
  }

  public static JiraFacade create(String baseUrl, String loginName, String password, SettingsSource settings,
    AttributeStore attributeStore, String urlTemplate) throws MalformedURLException
  {
    // Returns null for a blank or whitespace-only URL. A named login is used only when both login
    // and password are non-null; if either is null the connection is anonymous and the other value
    // is dropped. Metadata and its options are read from settings and applied before returning.
    if (baseUrl.trim().length() == 0)
      return null;
    JiraFacade result;
    if (loginName != null && password != null) {
      result = new JiraFacade(baseUrl, loginName, password, attributeStore, urlTemplate);
    } else {
      result = new JiraFacade(baseUrl, true, null, null, attributeStore, urlTemplate);
    }
    Metadata metadata = settings.get(Metadata.KEY);
    MetadataOptions metadataOptions = settings.get(MetadataOptions.KEY);
    result.setMetadata(metadata, metadataOptions);
    return result;
  }

  public void setMetadata(Metadata metadata, MetadataOptions metadataOptions) {
    store.put(AttributeKeys.METADATA, metadata);
    store.put(AttributeKeys.METADATA_OPTIONS, metadataOptions);
  }

  public void setDateFormat(DateFormat dateFormat) {
    store.put(AttributeKeys.DATE_FORMAT, dateFormat);
  }

  public void setNumberFormat(NumberFormatSettings settings) {
    store.put(AttributeKeys.NUMBER_FORMAT, settings);
  }

  public void setListener(CaptchaHandler listener) {
    store.put(AttributeKeys.CAPTCHA_HANDLER, listener);
  }

  public void loadIssues(Collection<? extends Collection<SearchCriterion>> criteria,
    IssueEventListener consumer, ProgressListener progress, int batchSize, ComponentContext cc, Integer numLimit)
    throws ClientException
  {
    // A batch size of 1 skips the project limit check; hasMatchingIssue passes 1, so its lookup is
    // never limited.
    if (batchSize != 1)
      checkProjectLimit(criteria);
    new FindIssuesTask(responderChain, criteria, consumer, progress, batchSize, cc, numLimit).execute();
  }

  /**
   * @return {@link IssueBatchFetcher} for the given criteria. Throws if no responder supports XML queries.
   */
  public IssueBatchFetcher runXmlQuery(Collection<? extends Collection<SearchCriterion>> criteria,
    ProgressListener progress, ComponentContext cc) throws ClientException
  {
    IssueNavigatorSource source = null;
    // The loop stops at the first responder in chain order for which castNullable yields a
    // non-null IssueNavigatorSource.
    for (AbstractIssueLoaderFactory inf : responderChain.getResponders()) {
      source = Util.castNullable(IssueNavigatorSource.class, inf);
      if (source != null)
        break;
    }
    if (source == null)
      throw new ClientException("Unsupported Request", "XML query issues is not supported");

    return IssueBatchFetcher.create(source, cc, progress, criteria);
  }

  public int countIssues(Collection<SearchCriterion> criteria,
    ProgressListener progress, ComponentContext cc, int batchSize) throws ClientException
  {
    CountIssuesRequest request = new CountIssuesRequest(responderChain, progress, cc, criteria);
    request.execute();
    int result = request.getIssueCount();
    // Any negative count from CountIssuesRequest is treated as unknown. The criteria are then
    // loaded in full through an EventCounter, and the number of events it saw is returned; a
    // result of -1, for example, turns into a full load.
    if (result >= 0)
      return result;

    EventCounter counter = new EventCounter();
    // The fallback goes through loadIssues, so the project limit applies unless batchSize is 1,
    // and no issue-count limit is passed.
    loadIssues(Collections.singleton(criteria), counter, progress, batchSize, cc, null);
    return counter.getCount();
  }

  @SuppressWarnings({ "RedundantIfStatement" })
  private void checkProjectLimit(Collection<? extends Collection<SearchCriterion>> criteria) {
    if (maxProjectCount <= 0)
      return;
    boolean noProjectsSpecified = true;
    for (Collection group : criteria) {
      noProjectsSpecified = true;
      for (Object o : group) {
        if (!(o instanceof PreciseQuery))
          continue;
        PreciseQuery pq = (PreciseQuery) o;
        if (pq.getIssue() != IssueField.projectId)
          continue;
        Collection projects = pq.getItems();
        // A null item list counts as unlimited and fails like an oversized one.
        if (projects == null || projects.size() > maxProjectCount)
          throwProjectLimitExceeded(projects);
        noProjectsSpecified = false;
        break;
      }
      if (noProjectsSpecified)
        throwProjectLimitExceeded("[unlimited projects]");
    }
  }

  private void throwProjectLimitExceeded(Object projects) {
    // Always throws. The message carries the configured limit and the offending projects or a
    // placeholder text, and the remaining arguments are a title and a longer explanation.
    throw new MoveFailedException(
      "exceeded maximum project count (" + maxProjectCount + ") " + projects, "Maximum Project Count Exceeded",
      "A request was about to be made to JIRA server\nthat would exceed the allowed number of\n" +
      "projects affected.\n\n" +
      "Please reconfigure connection.", null);
  }

  public void loadIssueDetails(Collection issueKeys, IssueEventListener consumer,
    KeySink options, ProgressListener progress, ComponentContext cc) throws ClientException
  {
    new GetIssuesTask(responderChain, issueKeys, consumer, options, progress, cc).execute();
  }

  public IssueEventListener loadFields(IssueEventListener consumer, ServerInfoType... loaded)
    throws ClientException
  {
    return loadFields(consumer, null, null, null, loaded);
  }

  public IssueEventListener loadFields(IssueEventListener consumer, ProgressListener progress, ComponentContext cc,
    Set<String> projectFilter, ServerInfoType... loaded) throws ClientException {
    // The project filter is checked only when no server info types are listed. Calls that ask for
    // specific types, as getServerInfo and isEnterprise do with SERVER_INFO, skip it even while a
    // limit is active.
    if (loaded == null || loaded.length == 0)
      checkProjectFilter(projectFilter);
    new LoadMetadataTask(responderChain, consumer, progress, cc, projectFilter, loaded).execute();
    return consumer;
  }

  public ServerInfoKeys getServerInfo() {
    // Returns the cached value when present. The stored failure flag stops further queries, and it
    // is set only when loading throws AuthException.
    ServerInfoKeys result = store.get(AttributeKeys.SERVER_INFO);
    if (result != null)
      return result;
    Boolean failed = store.get(AttributeKeys.SERVER_INFO_FAILED);
    if (failed != null)
      // do not want to query ServlerInfo several times in case it is inaccessible by a reason
      return null;
    IssueCollector consumer = new IssueCollector();
    try {
      this.loadFields(consumer, ServerInfoType.SERVER_INFO);
    } catch (AuthException e) {
      Log.warn("cannot load server info", e);
      store.put(AttributeKeys.SERVER_INFO_FAILED, true);
      return null;
    }
    List loaded = consumer.getIssues();
    // The result must be exactly one SERVER_INFO record with exactly one ServerInfoKeys property.
    // Any other shape returns null without caching, so the next call queries the server again.
    if (loaded.size() != 1)
      return null;
    ServerInfo si = (ServerInfo) loaded.get(0);
    if (si.getType() != ServerInfoType.SERVER_INFO)
      return null;
    List<ConfigBase> siList = si.getProperties();
    if (siList.size() != 1)
      return null;
    ConfigBase cb = siList.get(0);
    if (!(cb instanceof ServerInfoKeys))
      return null;
    ServerInfoKeys serverInfo = (ServerInfoKeys) cb;
    store.put(AttributeKeys.SERVER_INFO, serverInfo);
    return serverInfo;
  }

  public boolean hasCapability(String atLeastVersion, boolean defaultSupported) {
    // Falls back to defaultSupported when the server info or its version cannot be obtained;
    // otherwise JiraVersion decides, given the same default.
    ServerInfoKeys keys = getServerInfo();
    if (keys == null)
      return defaultSupported;
    JiraVersion version = JiraVersion.fromProperties(keys);
    if (version == null)
      return defaultSupported;
    return version.isAtLeast(atLeastVersion, defaultSupported);
  }

  private void checkProjectFilter(Set<String> projectFilter) {
    if (maxProjectCount <= 0)
      return;
    // With a limit active, a missing filter counts as asking for every project and fails. A filter
    // naming more projects than maxProjectCount also fails, for example 4 names against a limit of
    // 3.
    if (projectFilter == null)
      throwProjectLimitExceeded("no project filter");
    assert projectFilter != null;
    if (projectFilter.size() > maxProjectCount)
      throwProjectLimitExceeded(projectFilter);
  }

  public String getQueryString(Collection<SearchCriterion> criteria) throws ClientException {
    QueryUrlTask task = new QueryUrlTask(responderChain, criteria);
    task.execute();
    return task.getUrl();
  }

  public Collection getAttachments(int issueId, ComponentContext cc) throws ClientException {
    AttachmentListTask task = new AttachmentListTask(responderChain, issueId, cc);
    task.execute();
    return task.getAttachments();
  }

  public HttpLoader getHttpLoader(String url, boolean secure) {
    MiscHttpLoaderTask task = new MiscHttpLoaderTask(responderChain, url, secure);
    task.execute();
    return task.getLoader();
  }

  public static String detectAttachmentError(String filename, File file, String contentType) {
    return ErrorPageDetector.detectAttachmentError(filename, file, contentType);
  }

  public QueryOptions loadWorklogs(String issueKey, ProgressListener progress, ComponentContext cc) {
    // Returns null when hasCapability reports no 3.10 support. Because the default passed is true,
    // missing server info or version lets the load go ahead.
    if (!hasCapability("3.10", true))
      return null;
    LoadWorklogsTask task = new LoadWorklogsTask(responderChain, issueKey, progress, cc);
    task.execute();
    // Wraps the worklogs together with the permission flags the task reported, keyed by the issue.
    return new QueryOptions(issueKey, task.getWorklogs(), task.getCanView(), task.getCanEdit(),
      task.getCanDelete(), task.getCanAdd(), task.getCanAdmin());
  }

  public List loadWorkflowActions(String issueKey, ProgressListener progress, ComponentContext cc) {
    IssueWorkflowTask task = new IssueWorkflowTask(responderChain, progress, cc, issueKey);
    task.execute();
    return task.getTransitions();
  }

  public List getEditableFields(String issueKey, ComponentContext cc) {
    IssueFieldsTask task = new IssueFieldsTask(responderChain, issueKey, cc);
    task.execute();
    List<CustomFieldTypes> fields = task.getFields();
    // A null field list trips an assertion when assertions are enabled; otherwise the method
    // returns null.
    if (fields == null) {
      assert false : task;
      return null;
    }
    List<String> keys = Collections15.arrayList();
    for (CustomFieldTypes field : fields) {
      String key = field.get(CustomFieldTypes.idKey);
      // Only ids that FieldKeyUtil accepts as field keys are returned, in the order the task
      // listed them.
      if (FieldKeyUtil.isFieldKey(key))
        keys.add(key);
    }
    return keys;
  }

  public IssueData peekIssuePages(int offset, ComponentContext cc) {
    // The IssueData is tagged PEEK_AT_ISSUE_PAGES and filled in place by the task for the given
    // offset.
    IssueData issue = new IssueData(IssueOrigin.PEEK_AT_ISSUE_PAGES);
    new PeekIssuePagesTask(responderChain, issue, offset, cc).execute();
    return issue;
  }

  /**
   * Synchronized, so concurrent callers wait for the first lookup and then read the cached answer.
   */
  public synchronized boolean isEnterprise(ComponentContext cc) {
    Boolean enterprise = store.get(AttributeKeys.ENTERPRISE);
    if (enterprise != null)
      return enterprise;
    // Defaults to true: if no SERVER_INFO record with an edition arrives, that answer is cached.
    // Otherwise the last record with an edition decides, using a lower-case substring test:
    // "Enterprise" gives true and "Standard" gives false.
    enterprise = Boolean.TRUE;
    IssueCollector consumer = new IssueCollector();
    // Unlike getServerInfo, failures here are not caught and no failure flag is stored, so an
    // exception leaves nothing cached.
    loadFields(consumer, null, cc, null, ServerInfoType.SERVER_INFO);
    List<ServerInfo> infos = consumer.getIssues();
    for (ServerInfo each : infos) {
      if (each.getType() != ServerInfoType.SERVER_INFO)
        continue;
      List<ConfigBase> fields = each.getProperties();
      if (fields.size() <= 0)
        continue;
      ConfigBase base = fields.get(0);
      String edition = base.get(ServerInfoKeys.edition);
      if (edition != null)
        enterprise = Util.lower(edition).contains("enterprise");
    }

    store.put(AttributeKeys.ENTERPRISE, enterprise);
    return enterprise != null ? enterprise : false;
  }

  public Map loadDateFormats(Map formats, ComponentContext cc) {
    DateFormatsTask task = new DateFormatsTask(responderChain, formats, cc);
    task.execute();
    return task.getAddedFormats();
  }

  /**
   * Returns false on LoginRequiredException, and also on SoapFailureException after logging it at
   * debug level; otherwise it returns what the task reports.
   */
  public boolean testLogin(ComponentContext cc) {
    SoapTestTask task = new SoapTestTask(responderChain, cc);
    try {
      task.execute();
      return task.isSucceeded();
    } catch (LoginRequiredException e) {
      return false;
    } catch (SoapFailureException e) {
      Log.debug(e);
      return false;
    }
  }

  public boolean isLoginRequired() {
    Credentials credentials = store.get(AttributeKeys.CREDENTIALS);
    // True when no credentials are stored or when the stored ones are not anonymous.
    return credentials == null || !credentials.isAnonymous();
  }

  public boolean hasMatchingIssue(int demandId, String demandUpdated,
    Collection<? extends Collection<SearchCriterion>> criteria, ProgressListener progress, ComponentContext cc)
    throws ClientException
  {
    // Asks for at most one issue with batch size 1, then requires exactly one result whose key id
    // and updated string both match. For demandId 42, an issue with key id 42 and the same updated
    // text matches; key id 43, or a missing updated value, gives false.
    IssueCollector consumer = new IssueCollector();
    loadIssues(criteria, consumer, progress, 1, cc, 1);
    List loaded = consumer.getIssues();
    if (loaded == null || loaded.size() != 1)
      return false;
    IssueData data = (IssueData) loaded.get(0);
    Integer keyId = (Integer) data.getValue(IssueField.keyId);
    if (keyId == null)
      return false;
    String updated = (String) data.getValue(IssueField.updatedString);
    if (updated == null)
      return false;
    return keyId == demandId && updated.equals(demandUpdated);
  }

  /**
   * The create, move, workflow and update methods pass the caller's errorHandler straight to
   * runRequest, so an AuthException reaches that handler and the method returns without throwing.
   * Each method names the responder interface it needs.
   */
  public void createIssue(AuthException exceptionReceiver, ComponentContext cc, IssueLoadListener errorHandler) {
    runRequest(IssueNavigatorSource.class, "creating new issue via HTML", cc,
      errorHandler, new HtmlCreateIssueTask(this, exceptionReceiver, errorHandler));
  }

  public void createSubTask(String parentKey, int parentId, AuthException exceptionReceiver, ComponentContext cc,
    IssueLoadListener errorHandler)
  {
    runRequest(IssueNavigatorSource.class, "creating new sub-task via HTML", cc,
      errorHandler, new CreateSubTaskTask(this, parentKey, parentId, exceptionReceiver, errorHandler));
  }

  public void createIssueSoap(AuthException callback, ComponentContext cc, IssueLoadListener errorHandler) {
    runRequest(JiraSoapService.class, "creating new issue via SOAP", cc, errorHandler,
      new CreateIssueSoapTask(this, callback, errorHandler));
  }

  public void changeParent(int issueId, String issueKey, String newParentKey, AuthException callback,
    ComponentContext cc, IssueLoadListener errorHandler)
  {
    // Both keys must be non-null, since toString is called on them to build the log description.
    runRequest(IssueNavigatorSource.class,
      "changing parent of " + issueKey.toString() + '(' + issueId + ") to " + newParentKey.toString(),
      cc, errorHandler, new ChangeParentTask(this, issueId, issueKey, newParentKey, callback, errorHandler));
  }

  public void convertToSubTask(int issueId, String issueKey, String newParentKey, AuthException callback,
    ComponentContext cc, IssueLoadListener errorHandler)
  {
    // newParentKey may be null here; it then selects the "to issue" wording and
    // ConvertToSubTaskTask's code 2.
    runRequest(IssueNavigatorSource.class,
      "converting " + issueKey.toString() + (newParentKey == null ? " to issue " : " to sub-task of " + newParentKey),
      cc, errorHandler, new ConvertToSubTaskTask(this, issueId, issueKey, newParentKey, callback, errorHandler));
  }

  public void moveSubTask(int issueId, String issueKey, AuthException callback, ComponentContext cc,
    IssueLoadListener errorHandler)
  {
    runRequest(IssueNavigatorSource.class,
      "moving sub-task " + issueKey.toString() + " to another type", cc, errorHandler,
      new MoveSubTaskTask(this, issueId, issueKey, callback, errorHandler));
  }

  public void moveIssue(int issueId, String issueKey, AuthException callback, ComponentContext cc,
    IssueLoadListener errorHandler)
  {
    runRequest(IssueNavigatorSource.class,
      "moving issue " + issueKey.toString() + " to another project&type", cc, errorHandler,
      new MoveIssueTask(this, issueId, issueKey, callback, errorHandler));
  }

  public void applyWorkflowAction(String issueKey, final int actionId, AuthException exceptionReceiver,
    ComponentContext cc, final IssueLoadListener errorHandler)
  {
    runRequest(JiraSoapService.class,
      "applying workflow action " + actionId + " to " + issueKey.toString(), cc, errorHandler,
      new ApplyWorkflowActionTask(this, issueKey, actionId, exceptionReceiver, errorHandler));
  }

  public void updateIssue(String issueKey, AuthException callback, ComponentContext cc,
    IssueLoadListener errorHandler)
  {
    runRequest(JiraSoapService.class, "updating issue " + issueKey.toString(), cc, errorHandler,
      new UpdateIssueTask(this, issueKey, callback, errorHandler));
  }

  public void assignIssue(int issueId, String assignee, AuthException callback, ComponentContext cc) {
    // Assignment and link removal run their requests directly on the chain, so no responder lookup
    // or LoadCallback is involved.
    AssignIssueRequest task = new AssignIssueRequest(responderChain, issueId, assignee, callback, cc);
    task.execute();
  }

  public void setWatchingOrVote(final int issueId, final boolean watching, final boolean set,
    final AuthException callback, ComponentContext cc)
  {
    // The description is built from the flags: set false with watching true gives "unwatching 42",
    // and set true with watching false gives "voting for 42".
    runRequestWithHandler(IssueNavigatorSource.class, (set ? "" : "un") + (watching ? "watching " : "voting for ")
      + issueId, cc, new SetWatchingTask(this, issueId, watching, set, callback));
  }

  public void updateWatchers(final int issueId, final Collection watchers, final boolean add,
    final AuthException callback, ComponentContext cc)
  {
    runRequestWithHandler(IssueNavigatorSource.class, (add ? "adding" : "removing") +
      " watchers from " + issueId, cc, new UpdateWatchersTask(this, issueId, watchers, add, callback));
  }

  public void createLink(final int issueId, final String linkedIssue, final String linkType,
    final AuthException callback, ComponentContext cc)
  {
    runRequestWithHandler(IssueNavigatorSource.class, "creating link " + issueId + " '" +
      linkType.toString() + "' " + linkedIssue.toString(),
      cc, new CreateLinkTask(this, issueId, linkedIssue, linkType, callback));
  }

  public void deleteLink(int srcIssueId, int dstIssueId, int linkId, AuthException callback,
    ComponentContext cc)
  {
    RemoveLinkTask task = new RemoveLinkTask(responderChain, srcIssueId, dstIssueId, linkId, callback, cc);
    task.execute();
  }

  public void addComment(final String issueKey, final String commentText, final VisibilityLevel commentData,
    final AuthException exceptionReceiver, ComponentContext cc)
  {
    // The comment, work log and attachment methods, like the watch and link methods, use
    // runRequestWithHandler. An AuthException therefore goes to a LoadCallback, whose finish is
    // called before the method returns.
    runRequestWithHandler(JiraSoapService.class, "adding comment to " + issueKey.toString(),
      cc, new AddCommentTask(this, exceptionReceiver, issueKey, commentText, commentData));
  }

  public void editComment(final int id, final String commentText, final VisibilityLevel commentData,
    final AuthException exceptionReceiver, ComponentContext cc) 
  {
    runRequestWithHandler(JiraSoapService.class, "editing comment " + id,
      cc, new EditCommentTask(this, exceptionReceiver, id, commentText, commentData));
  }

  public Integer addWorkLog(final String s, final Date date, final long l, final Long aLong,
    final boolean moreLess, final String s1, final VisibilityLevel commentData,
    final AuthException exceptionReceiver, ComponentContext cc) {
    // The date must be non-null because its toString goes into the description. The returned id is
    // read from the WorklogUpload once runRequestWithHandler has returned.
    WorklogUpload task = (WorklogUpload) runRequestWithHandler(JiraSoapService.class,
      "adding work log to " + s.toString() + " (start " + date.toString() + ')', cc,
      new AddWorkLogTask(this, exceptionReceiver, s, date, l, aLong, moreLess, s1, commentData));
    return task.getWorklogId();
  }

  public void editWorkLog(final int id, final Date date, final long l, final Long aLong,
    final boolean moreLess, final String s1, final VisibilityLevel commentData, final AuthException exceptionReceiver,
    ComponentContext cc)
  {
    if (date == null) throw new NullPointerException("startDate");
    runRequestWithHandler(JiraSoapService.class, "editing work log " + id, cc,
      new EditWorkLogTask(this, exceptionReceiver, id, date, l, aLong, moreLess, s1, commentData));
  }

  public void deleteWorkLog(final int id, final Long aLong, final boolean moreLess,
    final AuthException exceptionReceiver, ComponentContext cc)
  {
    runRequestWithHandler(JiraSoapService.class, "deleting work log " + id, cc,
      new DeleteWorkLogTask(this, exceptionReceiver, id, aLong, moreLess));
  }

  /** Not expected to be called; logs an error when it is. */
  public List addAttachments(final String s, final List list, final boolean zipped, final AuthException callback,
    ComponentContext cc)
  {
    Log.error("Method should not have been used");
    AttachmentUpload task = (AttachmentUpload) runRequestWithHandler(JiraSoapService.class,
      "adding " + list.size() + " attachments to " + s.toString(), cc,
      new AddAttachmentsTask(this, callback, s, list, zipped));
    // Returns the indexes into list that AttachmentUpload reports as failed.
    return task.getFailedIndexes();
  }

  public void addAttachment(final int issueId, final File file, final String fileName, final AuthException callback,
    ComponentContext cc)
  {
    // A null file is rejected before any request is built; fileName is passed on as given.
    if (file == null) throw new NullPointerException();
    runRequestWithHandler(IssueNavigatorSource.class, "adding '" + file.toString() + "' to " + issueId, cc,
      new AddAttachmentTask(this, callback, issueId, file, fileName));
  }

  /**
   * Returns a responder from the chain that implements iface, or null when none does; runRequest
   * turns null into a ClientException.
   */
  private AbstractIssueLoaderFactory findResponder(Class iface) {
    return (AbstractIssueLoaderFactory) InstanceFilter.isInstance(iface).detect(responderChain.getResponders());
  }

  private JiraTaskBase runRequest(Class iface, String description, ComponentContext cc,
    IssueLoadListener errorHandler, TaskFactory factory)
  {
    // Order matters: the responder is found, a fresh context with its own lifespan is built, the
    // factory creates the task and the responder registers it. An AuthException from those steps
    // goes to errorHandler, and the method then returns null.
    JiraTaskBase task = null;
    AbstractIssueLoaderFactory provider = findResponder(iface);
    Lifecycle life = new Lifecycle();
    try {
      if (provider == null) {
        throw new ClientException("No interface " + iface);
      }
      Log.debug(description + ' ' + errorHandler);
      task = (JiraTaskBase) factory.invoke(createContext(store, cc, life.lifespan()));
      provider.register(task);
    } catch (AuthException e) {
      errorHandler.onUpdate(e);
      return null;
    } finally {
      // The lifespan given to the SessionProvider ends here, when runRequest returns, whether or
      // not registration succeeded.
      life.dispose();
    }
    return task;
  }

  private JiraTaskBase runRequestWithHandler(Class iface, String description, ComponentContext cc,
    TaskFactory factory)
  {
    // Each call gets a fresh LoadCallback, which serves as runRequest's error handler.
    LoadCallback handler = new LoadCallback(this);
    JiraTaskBase task = runRequest(iface, description, cc, handler, factory);
    handler.finish();
    // After an auth error finish has thrown it, so no null task reaches the callers.
    assert task != null;
    return task;
  }

  private static AuthRequest createContext(AuthContext store0, ComponentContext cc0, Lifespan lifespan) {
    // Each request gets its own AuthRequest wrapping cc. It holds a SessionProvider, bound to the
    // shared store and this call's lifespan, under SESSION_PROVIDER.
    AuthRequest cc2 = new AuthRequest(cc0);
    SessionProvider sp = new SessionProvider(store0, lifespan, cc0);
    cc2.put(AttributeKeys.SESSION_PROVIDER, sp);
    return cc2;
  }

  public LicenseStatus getIssueAttributes(long time) {
    // Builds a LicenseChecker over the shared store and returns its status for the given time.
    return new LicenseChecker(store).checkLicense(time);
  }
}
