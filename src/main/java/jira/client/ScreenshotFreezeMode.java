package jira.client;

/**
 * What the screenshot-freeze toggle of the issue view switches: screenshots keep their size.
 */
public enum ScreenshotFreezeMode {
  /**
   * Ordinals follow declaration order: OFF is 0 and ON is 1.
   */
  OFF,
  ON
}
