package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * The issue attributes that name the type an issue belongs to.
 */
public class OwnerAttributes {
  /** The issue's type item. */
  public static final DBAttribute<Long> issueType = ItemAttributes.TYPE;

  /**
   * Holds constants only; never instantiated.
   */
  private OwnerAttributes() {
  }
}
