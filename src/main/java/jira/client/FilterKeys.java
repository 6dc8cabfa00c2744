/*
 * Declares string config keys for filter author, filter project and XML, with the shared
 * description key as base.
 */
package jira.client;

public class FilterKeys extends IssueKeyGroup {
  public static final ConfigKey BASE_KEY = CommonFieldKeys.descriptionKey;

  public static final ConfigKey AUTHOR_FILTER_KEY = ConfigKey.stringKey("FILTER.AUTHOR");
  public static final ConfigKey PROJECT_FILTER_KEY = ConfigKey.stringKey("FILTER.PROJECT");
  public static final ConfigKey XML_KEY = ConfigKey.stringKey("XML");


}
