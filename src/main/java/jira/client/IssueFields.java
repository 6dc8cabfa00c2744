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
}
