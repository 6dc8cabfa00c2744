/*
 * Holds shared constants and static helpers for talking to JIRA: cookie names, page paths, lookup
 * tables between issue fields and the names JIRA uses for them, and builders for navigator and XML
 * URLs. The lookup maps are built once, during class initialization, from two-column entry tables.
 * The forward map turns a field into a search parameter name, and the reverse maps turn a page or
 * filter name back into a field. The state helpers only pass form parameters to and from the
 * storage held by the auth context.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

public class ClientSupport {
  static final String JSESSION_COOKIE = "JSESSIONID";
  static final String ASESSION_COOKIE = "ASESSIONID";
  static final String OS_COOKIE = "seraph.os.cookie";
  static final String CROWD_TOKEN_KEY = "studio.crowd.tokenkey";
  static final String AUTOLOGIN_COOKIE = "seraph.autologin";

  /**
   * Every cookie name that can carry an authenticated session, collected so they can be handled as
   * one group.
   */
  final static String[] AUTH_COOKIE_NAMES = new String[] {
    JSESSION_COOKIE,
    ASESSION_COOKIE,
    OS_COOKIE,
    CROWD_TOKEN_KEY,
    AUTOLOGIN_COOKIE
  };

  public static final String NAVIGATOR_TYPE_KEY = "jira.issue.navigator.type";

  public static final String DASHBOARD_PATH = "/secure/Dashboard.jspa";

  /**
   * If JIRA really sees the session is invalid, it responds with a redirect to this path.
   */
  public static final String LOGIN_PATH = "/login.jsp";

  /**
   * Each row pairs a field with its search parameter name. This must be declared above the map
   * built from it, because static fields are initialized in textual order and the map would
   * otherwise see null.
   */
  private static final Object[][] SEARCH_FIELD_ENTRIES = {
    {IssueField.projectId, "pid"},
    {IssueField.typeId, "type"},
    {IssueField.statusId, "status"},
    {IssueField.resolutionId, "resolution"},
    {IssueField.priorityId, "priority"},
    {IssueField.key, "issuekey"},
  };

  private static final Map searchFieldNames = buildForwardMap(SEARCH_FIELD_ENTRIES);

  /**
   * Returns null for any field that has no row in the search table, such as summary.
   */
  public static String getSearchFieldName(IssueField field) {
    return (String) searchFieldNames.get(field);
  }

  private static final Object[][] FIELD_ENTRIES = {
    {IssueField.assignee, "assignee"},
    {IssueField.description, "description"},
    {IssueField.environment, "environment"},
    {IssueField.estimate, "timeestimate"},
    {IssueField.key, "key"},
    {IssueField.originalEstimate, "timeoriginalestimate"},
    {IssueField.parent, "parent"},
    {IssueField.priority, "priority"},
    {IssueField.reporter, "reporter"},
    {IssueField.resolution, "resolution"},
    {IssueField.security, "security"},
    {IssueField.status, "status"},
    {IssueField.summary, "summary"},
    {IssueField.timeSpent, "timespent"},
    {IssueField.type, "type"},
  };

  /**
   * Name-to-field lookup. Here "key" resolves to IssueField.key, while the filter map below
   * resolves the same name to IssueField.keyId.
   */
  private static final Map fieldsByName = buildReverseMap(FIELD_ENTRIES);

  public static IssueField findFieldByName(String name) {
    return (IssueField) fieldsByName.get(name);
  }

  /**
   * A repeated name simply overwrites its earlier map entry with the same field, so lookups are
   * unaffected.
   */
  private static final Object[][] FILTER_FIELD_ENTRIES = {
    {IssueField.keyId, "key"},
    {IssueField.parentId, "parent"},
    {IssueField.priorityId, "priority"},
    {IssueField.projectId, "project"},
    {IssueField.resolutionId, "resolution"},
    {IssueField.resolutionId, "resolution"},
    {IssueField.securityId, "security"},
    {IssueField.statusId, "status"},
    {IssueField.typeId, "type"},
  };

  private static final Map filterFieldsByName = buildReverseMap(FILTER_FIELD_ENTRIES);

  public static IssueField findFilterField(String name) {
    return (IssueField) filterFieldsByName.get(name);
  }

  /**
   * Every field reachable by name from either reverse lookup, as one read-only view over both
   * value collections.
   */
  public static Set knownFieldValues = Collections15.unmodifiableSetUnion(new Collection[]{fieldsByName.values(), filterFieldsByName.values()});

  /**
   * [object array[{value1, value2}]] -> [map{value1, value2}]
   */
  private static Map buildForwardMap(Object[][] array) {
    // Keys are fields and values are names; the assert only runs when assertions are enabled, so a
    // malformed row otherwise fails at the casts or goes unnoticed.
    Map result = Collections15.hashMap();
    for(int i = 0; i < array.length; i++) {
      assert array[i].length == 2;
      result.put((IssueField) array[i][0], (String) array[i][1]);
    }
    return Collections.unmodifiableMap(result);
  }

  /**
   * [object array[{value1, value2a, value2b}]] -> [map{value2a, value1} {value2b, value1}]
   */
  private static Map buildReverseMap(Object[][] array) {
    // Every column after the first is a name that maps back to the first column's field; when two
    // rows share a name, the later row wins.
    Map result = Collections15.hashMap();
    for(int i = 0; i < array.length; i++) {
      IssueField value1 = (IssueField) array[i][0];
      for(int j = 1; j < array[i].length; j++) {
        String key = (String) array[i][j];
        result.put(key, value1);
      }
    }
    return Collections.unmodifiableMap(result);
  }

  public static String issueXmlPath(String key) {
    // The key appears twice, as folder and file name: key ABC-12 gives
    // /si/jira.issueviews:issue-xml/ABC-12/ABC-12.xml.
    return "/si/jira.issueviews:issue-xml/" + key + '/' + key + ".xml";
  }

  public static boolean isTextField(IssueField field) {
    // Only description and environment count as free text here; summary does not.
    return field == IssueField.description || field == IssueField.environment;
  }

  public static void saveState(AuthContext auth, FormParams active) {
    StateStorage state = auth.getStateStorage();
    state.save(active);
  }

  public static FormParams loadState(AuthContext auth) {
    StateStorage state = auth.getStateStorage();
    return state.load();
  }

  static final ElementFilter FIELD_GROUP_ELEMENT = new TagClassFilter("div", "field-group");
  static final ElementFilter FIELD_SET_GROUP_ELEMENT = new TagClassFilter("fieldset", "group");

  /**
   * Adds the header that tells JIRA to skip its token check on form posts and state-changing
   * requests.
   */
  static void addNoCheckHeader(HttpRequest req) {
    req.addHeader("X-Atlassian-Token", "no-check");
  }

  public static String buildNavigatorUrl(String jiraBaseUrl, Collection criteria) {
    // The query part is built first and the navigator path is then inserted at index 0, so the
    // result reads base URL, then /secure/IssueNavigator.jspa, then criteria, then view
    // parameters.
    StringBuilder url = new StringBuilder();
    SearchParams.addCriteria(url, criteria);
    SearchParams.addViewParams(url);
    url.insert(0, navigatorPath(jiraBaseUrl));
    return url.toString();
  }

  public static String navigatorPath(String jiraBaseUrl) {
    return jiraBaseUrl + "/secure/IssueNavigator.jspa";
  }

  public static String searchRequestXmlPath(String jiraBaseUrl) {
    return jiraBaseUrl + "/sr/jira.issueviews:searchrequest-xml/temp/SearchRequest.xml";
  }
}
