package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Database attributes of status items, bound from StatusSchema.
 */
class StatusAttributes {
  /**
   * Bound once at class load from the same schema attributes that StatusKeys uses.
   */
  static final DBAttribute<Integer> ID = JiraDbAccess.attributeOf(StatusSchema.idAttribute);
  static final DBAttribute<String> NAME = JiraDbAccess.attributeOf(StatusSchema.nameAttribute);

  private StatusAttributes() {
  }
}
