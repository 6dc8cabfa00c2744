package jira.client;

/**
 * A dummy class, does not do anything.
 */
class PlaceholderUpload {
}
