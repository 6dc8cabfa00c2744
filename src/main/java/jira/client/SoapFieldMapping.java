/*
 * Translates between JIRA SOAP field names and IssueField keys through two fixed static maps, and
 * keeps the SOAP session token in an AuthContext's state storage. Both maps are built once when
 * the class loads and are only read after that.
 */
package jira.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

class SoapFieldMapping {
  public static final TypedKey SOAP_MAPPING_KEY = TypedKey.create("SOAP_MAPPING");
  private static final String TOKEN_PROPERTY = "jc2.soap.token";
  public static final String BEANS_NAMESPACE = "http://beans.soap.rpc.jira.atlassian.com";
  /**
   * Read-only reverse map; it has no attachment or worklog entries, so getNameForKey returns null
   * for IssueField.attachments and IssueField.timeSpentSeconds.
   */
  static final Map FIELD_NAMES_BY_FIELD = Collections.unmodifiableMap(buildFieldNames());
  /**
   * Maps names to fields and has two entries the reverse map lacks: attachment and worklog.
   */
  private static final Map FIELDS_BY_NAME = buildFieldsByName();

  private static Map buildFieldsByName() {
    HashMap m = Collections15.hashMap();
    m.put("assignee", IssueField.assigneeUser);
    m.put("description", IssueField.description);
    m.put("duedate", IssueField.due);
    m.put("environment", IssueField.environment);
    m.put("components", IssueField.componentIds);
    m.put("versions", IssueField.versionIds);
    m.put("fixVersions", IssueField.fixedVersionIds);
    m.put("priority", IssueField.priorityId);
    m.put("summary", IssueField.summary);
    m.put("resolution", IssueField.resolutionId);
    m.put("issuetype", IssueField.typeId);
    m.put("reporter", IssueField.reporterUser);
    m.put("security", IssueField.securityId);
    // fieldByName("timetracking") returns IssueField.estimateSecondsAlias.
    m.put("timetracking", IssueField.estimateSecondsAlias);
    m.put("attachment", IssueField.attachments);
    m.put("worklog", IssueField.timeSpentSeconds);
    return m;
  }

  private static Map buildFieldNames() {
    HashMap m = Collections15.hashMap();
    m.put(IssueField.assigneeUser, "assignee");
    m.put(IssueField.description, "description");
    m.put(IssueField.due, "duedate");
    m.put(IssueField.environment, "environment");
    m.put(IssueField.componentIds, "components");
    m.put(IssueField.versionIds, "versions");
    m.put(IssueField.fixedVersionIds, "fixVersions");
    m.put(IssueField.priorityId, "priority");
    m.put(IssueField.summary, "summary");
    m.put(IssueField.typeId, "issuetype");
    m.put(IssueField.resolutionId, "resolution");
    m.put(IssueField.reporterUser, "reporter");
    m.put(IssueField.securityId, "security");
    m.put(IssueField.estimateSecondsAlias, "timetracking");
    return m;
  }

  /**
   * Returns null when the key has no SOAP name.
   */
  public static String getNameForKey(TypedKey key) {
    return (String) FIELD_NAMES_BY_FIELD.get(key);
  }

  /**
   * The lookup is case-sensitive, so "fixversions" finds nothing while "fixVersions" does.
   */
  public static IssueField fieldByName(String name) {
    return (IssueField) FIELDS_BY_NAME.get(name);
  }

  /**
   * Reads the token that setSessionToken last wrote under jc2.soap.token.
   */
  public static String getSessionToken(AuthContext context) {
    AttributeStore store = context.getStateStorage();
    return store.getAttribute(TOKEN_PROPERTY);
  }

  public static void setSessionToken(AuthContext context, String token) {
    AttributeStore store = context.getStateStorage();
    // A null token removes the attribute and is not stored as a null value.
    if (token == null)
      store.removeAttribute(TOKEN_PROPERTY);
    else
      store.setAttribute(TOKEN_PROPERTY, token);
  }
}
