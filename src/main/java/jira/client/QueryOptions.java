/*
 * Holds a name, a list of items and five Boolean flags, all set once in the constructor and only
 * read afterwards. Each flag is boxed, so null is a possible value apart from true and false and
 * must be handled before unboxing.
 */
package jira.client;

import java.util.List;

public class QueryOptions {
  private final String name;
  private final List items;
  private final Boolean visible;
  private final Boolean sortable;
  private final Boolean filterable;
  private final Boolean editable;
  private final Boolean required;

  public QueryOptions(String name, List items, Boolean visible, Boolean sortable, Boolean filterable, Boolean editable, Boolean required) {
    this.name = name;
    // The list is stored as passed in, so later changes by the caller show through getItems.
    this.items = items;
    this.visible = visible;
    this.sortable = sortable;
    this.filterable = filterable;
    this.editable = editable;
    this.required = required;
  }

  public String getName() {
    return name;
  }

  public Boolean getVisible() {
    return visible;
  }

  public List getItems() {
    return items;
  }

  public Boolean getSortable() {
    return sortable;
  }

  public Boolean getFilterable() {
    return filterable;
  }

  public Boolean getEditable() {
    return editable;
  }

  public Boolean getRequired() {
    return required;
  }
}
