package jira.client;

/**
 * What a value loader gets from the field binding that created it.
 */
interface LoaderContext {
}
