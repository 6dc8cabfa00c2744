/*
 * Holds a comment visibility restriction: a flag telling a role level from a group level, plus a
 * key group holding the level name and, optionally, its id. sameVisibility compares two such
 * restrictions.
 */
package jira.client;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class VisibilityLevel {
  public final boolean roleLevel;
  public final IssueKeyGroup settings;

  /**
   * The flag is stored as roleLevel; settings is required.
   */
  public VisibilityLevel(boolean levelRoleNotGroup, IssueKeyGroup settings) {
    if (settings == null)
      throw new NullPointerException();
    roleLevel = levelRoleNotGroup;
    this.settings = settings;
  }

  /**
   * Returns null when no level is named; the id key is set only when visibility is non-null.
   */
  public static VisibilityLevel create(boolean levelRoleNotGroup, String level, String visibility) {
    if (level == null)
      return null;
    IssueKeyGroup b = new IssueKeyGroup();
    b.put(IssueKeyGroup.nameKey, level);
    if (visibility != null)
      b.put(IssueKeyGroup.idKey, visibility);
    return new VisibilityLevel(levelRoleNotGroup, b);
  }

  public <T> T requireValue(TypedKey<T> keyGroup, String forWhat) {
    T v = settings.get(keyGroup);
    if (v == null)
      throw new MissingVisibilityException(forWhat + " visibility " + "level", keyGroup);
    return v;
  }

  public static boolean sameVisibility(VisibilityLevel v1, VisibilityLevel v2) {
    if (Util.equals(v1, v2))
      return true;
    if (v1 == null || v2 == null)
      return false;
    if (v1.roleLevel != v2.roleLevel)
      return false;
    // Role levels match by name, group levels by id.
    TypedKey key = v1.roleLevel ? IssueKeyGroup.nameKey : IssueKeyGroup.idKey;
    return Util.equals(v1.settings.getValue(key), v2.settings.getValue(key));
  }
}
