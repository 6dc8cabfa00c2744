/*
 * Resolves the revision item type and its attributes from the revision schema once, at class load.
 * id, author, message and item type are taken through attributeOf, and the rest through
 * textAttributeOf.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

public class RevisionAttributes {
  public static final DBItemType revisionType = JiraDbAccess.itemTypeOf(RevisionKeys.type);
  public static final DBAttribute revisionId = JiraDbAccess.attributeOf(RevisionKeys.id);

  public static final DBAttribute revisionIssue = JiraDbAccess.textAttributeOf(RevisionKeys.issue);

  public static final DBAttribute revisionPath = JiraDbAccess.textAttributeOf(RevisionKeys.path);

  public static final DBAttribute revisionAuthor = JiraDbAccess.attributeOf(RevisionKeys.author);

  public static final DBAttribute revisionDate = JiraDbAccess.textAttributeOf(RevisionKeys.date);

  public static final DBAttribute revisionMessage = JiraDbAccess.attributeOf(RevisionKeys.message);

  public static final DBAttribute revisionUrl = JiraDbAccess.textAttributeOf(RevisionKeys.url);
  
  public static final DBAttribute revisionItemType = JiraDbAccess.attributeOf(RevisionKeys.itemType);

}
