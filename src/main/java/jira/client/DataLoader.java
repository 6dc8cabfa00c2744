package jira.client;

/**
 * Loads the values of one custom field into its database attribute; created per field by an
 * AttributeLoader.
 */
public interface DataLoader {
}
