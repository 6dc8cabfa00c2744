package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Database attributes of the entities that issues refer to (statuses, issue types, priorities,
 * resolutions, versions, components).
 */
public class ReferenceAttributes {
  /**
   * The entity's JIRA id, the value that searches send for it; every kind of entity item keeps its
   * id under it (Status.ID, Identity.ID, IssueType.ID, Milestone.ID, Version.ID, Scope.ID).
   */
  public static final DBAttribute ID = JiraDbAccess.attributeOf(IdParser.idAttribute);

  private ReferenceAttributes() {
  }

  /** The status, as the enum attribute the header line shows. */
  public static final ItemAttribute STATUS = new ItemAttribute(ItemAttributes.STATUS);
}
