package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The items standing for the static (not custom) issue fields that workflow actions name, by
 * their IssueField; each is the item of a proxy named after the field's SOAP name.
 */
public class StaticLookup {
  /**
   * Each name goes through SoapFieldMapping.fieldByName; two names that map to one field would
   * leave only the later proxy.
   */
  private static final String[] FIELD_NAMES = {"assignee", "description", "duedate", "environment", "components",
    "versions", "fixVersions", "priority", "summary", "resolution", "issuetype", "reporter", "security",
    "timetracking", "attachment", "worklog"};

  /**
   * Built once at class load; the value for duedate, for example, is the proxy
   * "jira:field:duedate".
   */
  public static final Map FIELD_PROXIES = buildFieldProxies();

  private static Map buildFieldProxies() {
    Map<IssueField, ItemProxy> proxies = Collections15.hashMap();
    for (String name : FIELD_NAMES)
      proxies.put(SoapFieldMapping.fieldByName(name), new ItemProxy("jira:field:" + name));
    return proxies;
  }

  private StaticLookup() {
  }
}
