package jira.client;

/**
 * How a connection reaches the server; DEFAULT is plain HTTP(S) as configured.
 */
public enum TransportMode {
  /**
   * The only mode, so a switch over this enum has a single case.
   */
  DEFAULT
}
