package jira.client;

/**
 * An extra setting that the connection's context can give the connector.
 */
public interface ConnectorOption {
}
