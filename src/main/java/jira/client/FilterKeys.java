package jira.client;

/**
 * Keys for filter author, project and XML text, based on the description key.
 */
public class FilterKeys extends IssueKeyGroup {
  public static final FieldKey BASE_KEY = CommonFieldKeys.descriptionKey;

  public static final FieldKey AUTHOR_FILTER_KEY = FieldKey.stringKey("FILTER.AUTHOR");
  public static final FieldKey PROJECT_FILTER_KEY = FieldKey.stringKey("FILTER.PROJECT");
  public static final FieldKey XML_KEY = FieldKey.stringKey("XML");


}
