/*
 * Keys for an item tied to projects. Adds a description, an icon URL, a list that limits the item
 * to certain projects, and an ordering value to the inherited keys.
 */
package jira.client;

import java.util.List;

public class ProjectContextKeys extends IssueKeyGroup {
  /**
   * Shared with CommonFieldKeys, so the same key name is used.
   */
  public static final ConfigKey<String> descriptionKey = CommonFieldKeys.descriptionKey;
  public static final ConfigKey<String> iconUrl = ConfigKey.stringKey("ICON_URL");
  public static final ConfigKey<List> onlyInProjects = ConfigKey.create("ONLY_IN_PROJECTS", List.class);
  public static final ConfigKey<Integer> implicitOrder = CommonFieldKeys.implicitOrderKey;
}
