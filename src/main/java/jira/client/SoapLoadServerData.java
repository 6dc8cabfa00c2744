/*
 * Loads server metadata section by section and passes each non-empty result to the task. The
 * sections are server info and configuration, projects, priorities, resolutions, statuses, custom
 * fields, saved filters, project roles and per-project versions. Each step runs only when
 * task.isSectionLoaded returns true for its section, and progress is reported between steps. SOAP
 * calls go through a wrapper that turns a missing login and most call failures into null, so the
 * section is skipped. Token errors, remote-auth errors and unknown hosts abort the load.
 */
package jira.client;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.ExceptionUtil;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.soap.SOAPException;

class SoapLoadServerData extends SoapCallTemplate {
  private final LoadMetadataTask task;

  public SoapLoadServerData(AuthContext context, LoadMetadataTask task) {
    super(context, task.getStore(), needsAuth(task));
    this.task = task;
  }

  /**
   * Authentication is skipped only when server info is the one pending section: {SERVER_INFO}
   * needs none, while {SERVER_INFO, PROJECTS} or an empty set does.
   */
  private static boolean needsAuth(LoadMetadataTask task) {
    Set required = task.getPendingSections();
    boolean onlyUrl = CollectionChecks.hasIndex(required, 0) && !CollectionChecks.hasIndex(required, 1) &&
    CollectionChecks.first(required) == ServerInfoType.SERVER_INFO;
    return !onlyUrl;
  }

  @Override
  protected void executeRequest() {
    getMonitor().checkCancelled();

    task.reportProgress(0.05f, "Loading server info");
    loadServerInfo();

    task.reportProgress(0.1f, "Loading projects");
    // Projects load before versions because the version loop walks this list.
    List projects = loadProjects();

    task.reportProgress(0.2f, "Loading priorities");
    loadSection(ServerInfoType.PRIORITIES, "getPriorities");

    task.reportProgress(0.25f, "Loading resolutions");
    loadSection(ServerInfoType.RESOLUTIONS, "getResolutions");

    task.reportProgress(0.3f, "Loading statuses");
    loadSection(ServerInfoType.STATUSES, "getStatuses");

    if (task.isSectionLoaded(ServerInfoType.CUSTOM_FIELDS, true)) {
      task.reportProgress(0.35f, "Loading custom fields");
      // Custom fields and project roles keep the server's objects without implicit order numbers,
      // unlike the lists loaded through loadSection.
      ConfigBase[] customFields = (ConfigBase[])callOptional("getCustomFields", ConfigBase[].class);
      if (customFields != null)
        addSection(buildSection(ServerInfoType.CUSTOM_FIELDS, false, customFields));
    }

    task.reportProgress(0.4f, "Loading saved filters");
    loadSection(ServerInfoType.SAVED_FILTERS, "getSavedFilters");

    if (task.isSectionLoaded(ServerInfoType.GROUPS_AND_PROJECT_ROLES, true)) {
      task.reportProgress(0.45f, "Loading project roles");
      ConfigBase[] projectRolesNoActors = (ConfigBase[])callOptional("getProjectRoles", ConfigBase[].class);
      if (projectRolesNoActors != null)
        addSection(buildSection(ServerInfoType.GROUPS_AND_PROJECT_ROLES, false, projectRolesNoActors));
    }

    // A null project list, from a skipped or failed projects step, means no versions are loaded.
    if (projects != null && task.isSectionLoaded(ServerInfoType.VERSIONS, true)) {
      task.reportProgress(0.75f, "Loading versions");
      for (Iterator ii = projects.iterator(); ii.hasNext();) {
        ConfigBase project = (ConfigBase) ii.next();
        String projectKey = project.get(ProjectKeys.projectKey);
        if (projectKey == null)
          continue;
        ConfigBase[] versions = (ConfigBase[])callOptional("getVersions", ConfigBase[].class, projectKey);
        if (versions == null) {
          Log.debug("cannot load version for project " + projectKey);
          continue;
        }
        // A missing or non-numeric project id converts to 0, which leaves sequence numbers
        // unchanged.
        int projectId = Util.toInt(project.get(ProjectKeys.idKey), 0);
        if (projectId > 0)
          applyVersionOffset(versions, projectId);
        ServerInfo section = buildSection(ServerInfoType.VERSIONS, projectKey, versions, false);
        addSection(section);
      }
    }
  }

  /**
   * Moves version sequence numbers in the range 0..999 into a range derived from the project id.
   */
  private void applyVersionOffset(ConfigBase[] versions, int projectId) {
    // Project 10203 gives 10203 % 10000 = 203 and an offset of 2,030,000, so sequence 5 becomes
    // 2,030,005; project 203 gets the same offset.
    int offset = 10000 * (projectId % 10000);
    for (int i = 0; i < versions.length; i++) {
      ConfigBase version = versions[i];
      if (version == null) {
        continue;
      }
      Long sequence = version.get(VersionKeys.sequence);
      // Values outside 0..999 are left alone, so a value already shifted by a non-zero offset is
      // not shifted again.
      if (sequence == null || sequence >= 1000 || sequence < 0)
        continue;
      version.put(VersionKeys.sequence, Long.valueOf(sequence.longValue() + offset));
    }
  }

  @Override
  protected void prepareRequest() {
  }

  private void loadServerInfo() {
    if (task.isSectionLoaded(ServerInfoType.SERVER_INFO, true)) {
      // Server info is the only call made with optional false; checkMandatoryInfo then flags a
      // reply that has no server timezone through DebugLog.check.
      ConfigBase serverInfo = (ConfigBase)callRequired("getServerInfo", ConfigBase.class);
      if (serverInfo != null) {
        checkMandatoryInfo(serverInfo);
        ServerInfo section = buildSection(ServerInfoType.SERVER_INFO, false, serverInfo);
        addSection(section);
      }
    }
    // A SOAP fault from the configuration call is swallowed so that the remaining sections still
    // load.
    try {
      if (task.isSectionLoaded(ServerInfoType.SERVER_CONFIGURATION, true)) {
        ConfigBase data = (ConfigBase) callOptional("getConfiguration", ConfigBase.class);
        ServerInfo info = buildSection(ServerInfoType.SERVER_CONFIGURATION, false, data);
        addSection(info);
      }
    } catch (SoapFaultException e) {
      // the server could not provide its configuration
    }
  }

  private static void checkMandatoryInfo(ConfigBase serverInfo) {
    ServerTimeKeys times = serverInfo == null ? null : (ServerTimeKeys) serverInfo.getValue(ServerInfoKeys.serverTimeInfo);
    String timezone = times == null ? null : (String) times.getValue(ServerTimeKeys.serverTimezone);
    DebugLog.check(timezone != null, new Object[]{"checkMandatoryInfo", serverInfo, times});
  }

  private void addSection(ServerInfo section) {
    if (section != null)
      task.onSectionLoaded(section);
  }

  private List loadProjects() {
    List projects = null;
    // If getProjectsNoSchemes yields null, getProjects is tried instead; the task's collected list
    // is returned, not the raw array.
    if (task.isSectionLoaded(ServerInfoType.PROJECTS, true)) {
      ConfigBase[] newProjects = (ConfigBase[])callOptional("getProjectsNoSchemes", ConfigBase[].class);
      if (newProjects == null) {
        // second attempt
        newProjects = (ConfigBase[]) callOptional("getProjects", ConfigBase[].class);
      }
      if (newProjects != null) {
        task.addIssues(Arrays.asList(newProjects));
        projects = task.getCollectedIssues();
      }
    }
    return projects;
  }

  private ConfigBase[] loadSection(ServerInfoType type, String methodName) {
    if (task.isSectionLoaded(type, true)) {
      ConfigBase[] values = (ConfigBase[])callOptional(methodName, ConfigBase[].class);
      if (values != null) {
        addSection(buildSection(type, true, values));
      }
      return values;
    }
    return null;
  }

  private ServerInfo buildSection(ServerInfoType type, boolean implicitOrder, ConfigBase... configs) {
    // Empty input and a lone null both give no section, so a null configuration reply adds
    // nothing.
    if (configs == null || configs.length == 0)
      return null;
    if (configs.length == 1 && configs[0] == null)
      return null;
    return buildSection(type, null, configs, implicitOrder);
  }

  private ServerInfo buildSection(ServerInfoType type, String owner, ConfigBase[] configs, boolean implicitOrder) {
    ServerInfo section = new ServerInfo(type, owner);
    int order = 0;
    for (int i = 0; i < configs.length; i++) {
      ConfigBase config = configs[i];
      // Implicit order numbers start at 1 and follow the server's array order, so three priorities
      // get 1, 2 and 3.
      if (implicitOrder)
        config.put(ProjectContextKeys.implicitOrder, Integer.valueOf(++order));
      section.add(config);
    }
    section.finish();
    return section;
  }

  private Object callOptional(String callName, Class resultClass, Object ... params) {
    return callWithRetry(callName, resultClass, true, params);
  }

  private Object callRequired(String callName, Class resultClass, Object ... params) {
    return callWithRetry(callName, resultClass, false, params);
  }

  private Object callWithRetry(String callName, Class resultClass, boolean optional, Object[] params) {
    try {
      // Remote-auth and invalid-token errors propagate; a missing login is logged at debug level
      // and yields null.
      return callSoap(callName, resultClass, optional, params);
    } catch (RemoteAuthException e) {
      throw e;
    } catch (LoginRequiredException e) {
      Log.debug("cannot call " + callName + ": no credentials or token");
      return null;
    } catch (InvalidTokenException e) {
      throw e;
    } catch (SoapCallException e) {
      Log.debug("cannot call " + callName + ": " + e);
      Throwable cause = e.getCause();
      // Only an UnknownHostException found under a SOAPException cause is rethrown, as a
      // connection failure; any other call error returns null.
      if (cause instanceof SOAPException) {
        Throwable target = ((SOAPException) cause).getTargetException();
        target = ExceptionUtil.unwrapCause(target);
        AuthException mapped = mapException(target);
        if (mapped != null)
          throw mapped;
      }
    }
    return null;
  }

  private AuthException mapException(Throwable target) {
    if (target instanceof UnknownHostException)
      return new ConnectionFailedException("", target.getMessage(), target);
    else
      return null;
  }
}
