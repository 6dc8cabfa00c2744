/*
 * Declares the shared ConfigKey named LABEL_MAP, whose values are Maps.
 */
package jira.client;

import java.util.Map;

public class LabelKeys {
  public static final ConfigKey labelMap = ConfigKey.create("LABEL_MAP", Map.class);
}
