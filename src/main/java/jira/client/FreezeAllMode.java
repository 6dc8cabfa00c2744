package jira.client;

/**
 * What the freeze-all toggle of the issue view switches: all panels keep their layout.
 */
public enum FreezeAllMode {
  /**
   * The declared order fixes the ordinals: OFF is 0 and ON is 1.
   */
  OFF,
  ON
}
