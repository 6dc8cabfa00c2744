/*
 * Loads the server metadata sections a LoadMetadataTask asks for, in a fixed order, reporting a
 * progress fraction before each one. Most sections are handled by static loaders that receive this
 * object and call back through its LoadContext methods to fetch pages and store results. Fetched
 * pages are cached on the instance: the server-info and projects pages, the create-issue form, a
 * sample add-comment page, and navigator pages per (project, type) held through soft references.
 * loadContent clears only the navigator cache and the two page fields. The projects step runs
 * before the steps that read collected lists from the task.
 */
package jira.client;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

class MetaDataLoader extends AbstractJiraClient implements LoadContext {
  /**
   * Captures the edition name, the version before the dash and the build number after '#'.
   * Example: "(Standard Edition, Version: 3.13.2-#335)" gives "Standard", "3.13.2" and "335".
   */
  static final Pattern EDITION_PATTERN =
    Pattern.compile(".*\\(([^\\)]+[^\\s])\\s+Edition,\\s*Version:\\s*([^\\s][^\\-]+)\\-[\\w\\-\\.\\:]*#(\\d+)\\).*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

  private final LoadMetadataTask source;

  /**
   * Maps DateRange(project id, type id) to a SoftReference of the navigator Document. An entry
   * cleared by the garbage collector is fetched again on the next request.
   */
  private final Map cachedDocuments = Collections15.hashMap();

  private Document projectsDocument;
  private Document serverInfoDocument;

  private Document sampleCommentDocument;
  private Form createIssueForm;

  public MetaDataLoader(AuthContext authContext, LoadMetadataTask task) {
    super(authContext, task.getStore(), false);
    source = task;
  }

  @Override
  public boolean hasWork() {
    // There is no work when no section is pending or when SERVER_INFO is the only one pending.
    Set sections = source.getPendingSections();
    if (sections.isEmpty() || sections.size() == 1 && sections.iterator().next() == ServerInfoType.SERVER_INFO)
      return false;
    return true;
  }

  @Override
  protected void loadContent() {
    projectsDocument = null;
    serverInfoDocument = null;
    cachedDocuments.clear();
  }

  @Override
  protected void loadExtra() {
    if (source.isSectionLoaded(ServerInfoType.SERVER_INFO, false)) {
      source.reportProgress(0.01F, "Loading server info");
      loadServerInfo();
    }

    if (source.isSectionLoaded(ServerInfoType.SERVER_TITLE, true)) {
      source.reportProgress(0.015F, "Loading server info");
      loadServerTitle();
    }

    if (source.isSectionLoaded(ServerInfoType.ISSUE_TYPES, true)) {
      source.reportProgress(0.02F, "Loading issue types");
      loadIssueTypes();
    }

    loadIfRequested(ServerInfoType.PRIORITIES, "priority", 0.05F, "Loading priorities");
    loadIfRequested(ServerInfoType.RESOLUTIONS, "resolution", 0.08F, "Loading resolutions");
    loadIfRequested(ServerInfoType.STATUSES, "status", 0.11F, "Loading statuses");

    if (source.isSectionLoaded(ServerInfoType.PROJECTS, true)) {
      source.reportProgress(0.15F, "Loading projects");
      loadProjects();
    }

    // Both lists are read only after the projects step, so anything that step stored in the task
    // is visible. They are passed to the later steps under these names.
    List issueTypes = source.getCollectedIssues();
    List projects = source.getIssueTypes();

    if (source.isSectionLoaded(ServerInfoType.CUSTOM_FIELDS, true)) {
      source.reportProgress(0.18F, "Loading custom fields");
      loadCustomFields(issueTypes, projects, 0.18F, 0.8F);
    }

    if (source.isSectionLoaded(ServerInfoType.GROUPS_AND_PROJECT_ROLES, true)) {
      source.reportProgress(0.80F, "Loading groups and project roles");
      loadGroups();
    }

    if (source.isSectionLoaded(ServerInfoType.COMPONENTS, false)) {
      source.reportProgress(0.90F, "Loading components");
      // This step and the versions, security level and label steps are skipped when the list is
      // null, although their progress text is still reported.
      if (issueTypes != null)
        loadComponents(issueTypes);
    }
    if (source.isSectionLoaded(ServerInfoType.VERSIONS, false)) {
      source.reportProgress(0.92F, "Loading versions");
      if (issueTypes != null)
        loadVersions(issueTypes);
    }

    if (source.isSectionLoaded(ServerInfoType.SECURITY_LEVELS, true)) {
      source.reportProgress(0.94F, "Loading security levels");
      if (issueTypes != null)
        loadSecurityLevels(issueTypes, projects);
    }

    if (source.isSectionLoaded(ServerInfoType.LABELS, true)) {
      source.reportProgress(0.96F, "Loading labels");
      if (issueTypes != null)
        loadLabels(issueTypes);
    }
  }

  private void loadGroups() {
    ProjectRoleLoader.loadGroupsAndRoles(this);
  }

  private void loadIssueTypes() {
    IssueTypeLoader.loadIssueTypes(this);
  }

  private void loadServerInfo() {
    try {
      // The server-info page is fetched at most once between loadContent calls and is shared by
      // loadServerTitle and fetchProjectsPage.
      if (serverInfoDocument == null) {
        serverInfoDocument = fetchProjectsPage(getBaseUrl(), getRequester());
      }
      ServerInfo info = getServerInfo(serverInfoDocument);
      if (info != null) {
        source.onSectionLoaded(info);
      }
    } catch (XmlResponseException xmlException) {
      // On an XML error the section is not reported; only a warning is logged.
      Log.warn("cannot get server info");
    }
  }

  private void loadServerTitle() {
    try {
      if (serverInfoDocument == null) {
        serverInfoDocument = fetchProjectsPage(getBaseUrl(), getRequester());
      }
      ServerInfo info = serverInfoDocument == null ? null : getServerTitle(serverInfoDocument);
      if (info != null) {
        source.onSectionLoaded(info);
      }
    } catch (XmlResponseException xmlException) {
      Log.warn("cannot get server name", xmlException);
    }
  }

  /**
   * Shared path for option lists that are looked up by navigator field name, such as "priority".
   */
  private void loadIfRequested(ServerInfoType type, String field, float progress, String text) {
    if (source.isSectionLoaded(type, false)) {
      source.reportProgress(progress, text);
      NavigatorOptionLoader.loadFieldOptions(this, type, field);
    }
  }

  private void loadCustomFields(List issueTypes, List projects, float fromProgress, float toProgress) {
    NavigatorFieldLoader.load(this, issueTypes, projects, fromProgress, toProgress);
  }

  private void loadProjects() {
    ProjectLoader.loadProjects(this);
  }

  private void loadComponents(List data) {
    ProjectOptionsLoader.loadComponents(this, data);
  }

  private void loadVersions(List data) {
    ProjectOptionsLoader.loadVersions(this, data);
  }

  private void loadLabels(List data) {
    LabelLoader.loadLabels(this, data);
  }

  private void loadSecurityLevels(List source, List projects) {
    SecurityLevelLoader.loadSecurityLevels(this, source, projects);
  }

  /**
   * @param pid        project ID
   * @param issueTypes issue types used to pick the default issue type
   */
  @Override
  public Form fetchSubmitPage(String pid, List issueTypes) {
    // The cached create-issue form is copied with a per-project action tag, then pid and issuetype
    // are filled in, and the form is submitted expecting the CreateIssueDetails.jspa page.
    Form base = getCreateIssueForm();
    String action = "loadmeta_cp_" + pid;
    Form form = base.withAction(action);
    form.field("pid").setValue(pid);
    OptionValueValidator typeField = form.field("issuetype");
    // Example: for pid "10", with type 1 limited to projects [20] and type 2 unrestricted, type 2
    // is chosen. If no type matches, the form's current issuetype value is used, and a negative
    // result (-1 when unparsable) leaves the field unchanged.
    Integer type = findDefaultIssueType(issueTypes, pid);
    if (type == null) {
      type = Util.toInt(form.getField("issuetype"), -1);
    }
    if (type != null && type >= 0)
      typeField.setIntValue(type);
    IssueFormHandler formHandler = new IssueFormHandler(this);
    formHandler.setIssuePath("/secure/CreateIssue!default.jspa");
    return form.submitAndFind(formHandler, false, action, "CreateIssueDetails.jspa", true);
  }

  /**
   * Returns the first issue type with a parseable non-negative id that is either unrestricted
   * (onlyInProjects is null) or lists this project. A null pid, a null list or an unparsable pid
   * yields null.
   */
  private Integer findDefaultIssueType(List issueTypes, String pid) {
    if (pid == null || issueTypes == null)
      return null;
    int ipid = Util.toInt(pid, -1);
    if (ipid < 0)
      return null;
    for (Iterator iter = issueTypes.iterator(); iter.hasNext();) {
      ConfigBase sub = (ConfigBase)iter.next();
      int tid = Util.toInt(sub.get(SubtaskKeys.idKey), -1);
      if (tid < 0)
        continue;
      List projects = sub.get(SubtaskKeys.onlyInProjects);
      if (projects != null && !projects.contains(ipid))
        continue;
      return tid;
    }
    return null;
  }

  /**
   * return may be null.
   */
  @Override
  public Document fetchNavigator(Integer pid, Integer typeId) {
    // Example: pid 10 and type 3 give the request tag "loadmeta_p10_t3". The refreshFilter and
    // reset parameters are added only when at least one filter is set.
    DateRange key = DateRange.of(pid, typeId);
    SoftReference ref = (SoftReference)cachedDocuments.get(key);
    Document document = ref == null ? null : (Document)ref.get();
    if (document == null) {
      StringBuilder url = new StringBuilder(getApiUrl());
      StringBuilder tag = new StringBuilder("loadmeta");
      UrlBuilder.appendParam(url, "mode", "show");
      UrlBuilder.appendParam(url, "createNew", "true");
      UrlBuilder.appendParam(url, "decorator", "none");
      UrlBuilder.appendParam(url, "navType", "simple");
      if (pid != null) {
        UrlBuilder.appendParam(url, "pid", pid.toString());
        tag.append("_p").append(pid);
      }
      if (typeId != null) {
        UrlBuilder.appendParam(url, "type", typeId.toString());
        tag.append("_t").append(typeId);
      }
      if (pid != null || typeId != null) { // reload with filter
        UrlBuilder.appendParam(url, "refreshFilter", "true");
        UrlBuilder.appendParam(url, "reset", "update");
      }
      setCookie("jira.issue.navigator.type", "SIMPLE");
      HttpRequest request = requestTagged(url.toString(), true, tag.toString());
      try {
        document = request.execute().getHtmlDocument();
      } catch (HttpStatusException e) {
        Log.warn("ignoring", e);
        return null;
      } catch (XmlResponseException e) {
        Log.warn("ignoring", e);
        return null;
      } finally {
        // Runs after every fetch attempt, whether it succeeded or failed.
        onLoadFinished((AuthException)null);
      }
      // Nothing is cached on HTTP status or XML errors, so a later call for the same key tries
      // again.
      cachedDocuments.put(key, new SoftReference(document));
    }
    return document;
  }

  @Override
  public Document fetchCommentPage() {
    try {
      // The sample page is kept for the life of the instance; loadContent does not clear it.
      Document document = sampleCommentDocument;
      if (document != null)
        return document;
      Element keyEl = findSampleIssueKey();
      if (keyEl == null)
        return null;
      String keyText = HtmlUtils.toDebugString(keyEl);
      String id = HtmlUtils.getAttribute(keyEl, "id", "", false);
      // An empty id or key makes the method return null and hands the key element text to
      // DebugLog.
      if (!DebugLog.checkCondition(!id.isEmpty(), new Object[] {"cannot find issue id in <key>", keyText}))
        return null;
      String key = HtmlUtils.getText(keyEl);
      if (!DebugLog.checkCondition(!key.isEmpty(), new Object[] {"cannot find issue key in <key>", keyText}))
        return null;
      IssueKeyPatterns.checkKey(key);
      // The browse page is requested first and its response is discarded; only the AddComment
      // page's document is kept.
      HttpRequest warmupRequest = requestTagged(IssueKeys.buildBrowseUrl(getBaseUrl(), key) + "?decorator=none", true, "sampleAddComment.issue");
      warmupRequest.execute();

      HttpRequest request = requestTagged(getBaseUrl() + "/secure/AddComment!default.jspa?id=" + id + "&decorator=none", true, "sampleAddComment");
      request.execute();
      sampleCommentDocument = request.getHtmlDocument();
      return sampleCommentDocument;
    } catch (XmlResponseException e) {
      Log.debug("cannot load sample add comment page");
      return null;
    } catch (AuthException e) {
      Log.debug("cannot load sample add comment page", e);
      return null;
    }
  }

  private Element findSampleIssueKey() {
    StringBuilder url = new StringBuilder(getPortalUrl());
    SearchParams.addListParams(url, 1);
    HttpRequest request = requestTagged(url.toString(), true, "sampleAddComment.issues");
    Element root = request.execute().getXmlDocument().getRootElement();
    // The first <key> element in the XML search result names the sample issue.
    Element keyEl = HtmlUtils.findDescendant(root, "key");
    if (keyEl == null) {
      Log.warn("cannot find <key> in sample issue");
      return null;
    }
    return keyEl;
  }

  @Override
  public Document fetchProjectsPage() {
    if (projectsDocument == null) {
      // When the server-info page is already loaded it is returned instead of fetching
      // BrowseProjects, and projectsDocument stays null.
      if (serverInfoDocument != null)
        return serverInfoDocument;
      projectsDocument = request(getBaseUrl() + "/secure/BrowseProjects.jspa?decorator=none", true).execute().getHtmlDocument();
    }
    return projectsDocument;
  }

  private Form getCreateIssueForm() {
    // The form is fetched once per instance and is not reset by loadContent.
    if (createIssueForm == null) {
      String target = getBaseUrl() + "/secure/CreateIssue!default.jspa";
      String action = "loadmeta_submit";
      HttpRequest request = requestTagged(target, true, action);
      Document document = request.execute().getHtmlDocument();
      createIssueForm = findCreateIssueForm(document, action);
    }
    return createIssueForm;
  }

  @Override
  public void setResult(ServerInfo info) {
    source.onSectionLoaded(info);
  }

  @Override
  public void markEmpty(ServerInfoType type) {
    source.removeSection(type);
  }

  @Override
  public ConfigBase[] findItems(Object context) {
    // Looks up the task attribute stored for the context object and casts it to a ConfigBase
    // array.
    return Util.castNullable(ConfigBase[].class, source.getAttribute(context));
  }

  @Override
  public void reportProgress(float progress, String text) {
    source.reportProgress(progress, text);
  }

  @Override
  public void setProjects(Collection items) {
    // Collections passed here are added to the task with addIssues.
    source.addIssues(items);
  }

  @Override
  public HttpRequest fetchPage(String path, boolean secure, String name) {
    // Returns the tagged request without executing it; the caller runs it.
    return requestTagged(path, secure, name);
  }
}
