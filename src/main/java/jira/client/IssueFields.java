package jira.client;

import java.text.DateFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A set of issue fields.
 */
public interface IssueFields {

  /**
   * Retrieves a set of mandatory field keys.
   */
  Set getRequiredKeys();

  /**
   * Retrieves the values to be set for the keys.
   */
  Map getValues();

  /**
   * Tells whether the given field is present in this set.
   */
  boolean hasField(IssueField field);

  /**
   * Retrieves a map of the changes to perform in an issue.
   */
  Map getChanges();

  void setDateFormat(DateFormat dateFormat);

  /**
   * Sets a new value for the field.
   */
  void setField(IssueField field, Object value);

  /**
   * Sets a field that holds several values.
   */
  void setListField(IssueField field, List values);

  /**
   * Tells whether the named field holds the given list of values.
   */
  boolean matchesList(String name, List currentValues);

  ViewElement FREEZE_ALL = new ViewElement("Jira.Issue.FreezeAll");
  ViewElement FREEZE_SCREENSHOTS = new ViewElement("Jira.Issue.FreezeScreenshots");
  ViewElement DETAILS_ELEMENT = new ViewElement("Jira.Issue.Details");
  ViewElement LINKS_ELEMENT = new ViewElement("Jira.Issue.Links");
  String LEFT_AREA = "Jira.Issue.Left";
  String RIGHT_AREA = "Jira.Issue.Right";

  /**
   * The key of the issue shown by the item, or null when it has none.
   */
  static String getIssueKey(ItemWrapper item) {
    KeyedItem issue = (KeyedItem) item.getValue(KeyedItem.class);
    return issue == null ? null : issue.getKey();
  }

  /**
   * JIRA item sources are used as the host registers them; nothing is added to them.
   */
  static void configure(ItemSource source) {
  }

  /** The issue editor's columns of issue attributes; those naming metadata items offer them. */
  AttributeColumn SUMMARY = new AttributeColumn(IssueAttributes.SUMMARY);
  AttributeColumn PRIORITY = new ChoiceColumn(IssueAttributes.PRIORITY, Status.DB_TYPE, null);
  AttributeColumn REPORTER = new ChoiceColumn(CommonUploads.REPORTER, JiraDbAccess.itemTypeOf(UserKeys.TYPE), null);
  AttributeColumn ASSIGNEE = new ChoiceColumn(IssueAttributes.ASSIGNEE, JiraDbAccess.itemTypeOf(UserKeys.TYPE), null);
  AttributeColumn DESCRIPTION = new AttributeColumn(IssueAttributes.DESCRIPTION);
  AttributeColumn ENVIRONMENT = new AttributeColumn(IssueAttributes.ENVIRONMENT);
  AttributeColumn COMPONENTS = new ChoiceColumn(IssueAttributes.COMPONENTS, Scope.DB_TYPE, Scope.PROJECT.getId());
  AttributeColumn AFFECTS_VERSIONS = new ChoiceColumn(IssueAttributes.AFFECTS_VERSIONS, Version.DB_TYPE, Version.PROJECT.getId());
  AttributeColumn FIX_VERSIONS = new ChoiceColumn(IssueAttributes.FIX_VERSIONS, Version.DB_TYPE, Version.PROJECT.getId());
  AttributeColumn DUE_DATE = new AttributeColumn(IssueAttributes.DUE_DATE);
  AttributeColumn SECURITY_LEVEL = new ChoiceColumn(IssueAttributes.SECURITY_LEVEL, JiraDbAccess.itemTypeOf(SecuritySchema.securityType), null);
  AttributeColumn ESTIMATE = new AttributeColumn(IssueAttributes.ORIGINAL_ESTIMATE);

  AttributeColumn ORIGINAL_ESTIMATE = new AttributeColumn(IssueAttributes.ORIGINAL_ESTIMATE);
  AttributeColumn REMAINING_ESTIMATE = new AttributeColumn(ItemAttributes.REMAINING_ESTIMATE);
  /** The text added to the issue in the editor (a new comment). */
  AttributeColumn EXTRA_TEXT = new AttributeColumn(com.almworks.items.api.DBAttribute.create("jira:issue:extraText", String.class));
  LinksField LINKS = LinksField.INSTANCE;
}
