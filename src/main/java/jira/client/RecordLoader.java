package jira.client;

/**
 * The entity loaders under the name the metadata sync uses for them (see EntityLoader).
 */
public interface RecordLoader extends EntityLoader {
}
