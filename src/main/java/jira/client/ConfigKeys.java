package jira.client;

import org.almworks.util.TypedKey;

/**
 * Keys of the provider's settings in the application configuration (subset "jira").
 */
public class ConfigKeys {
  /**
   * The most projects per connection ("ppc") the provider works with; 0 means no limit.
   */
  public static final TypedKey<Integer> MAX_PPC = TypedKey.create("maxPpc", Integer.class);

  /**
   * Holds constants only; never instantiated.
   */
  private ConfigKeys() {
  }
}
