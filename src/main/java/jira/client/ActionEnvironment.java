package jira.client;

/**
 * The environment that conditions and actions of an upload are tested in.
 */
public interface ActionEnvironment {
}
