/*
 * An empty package-private class with no members.
 */
package jira.client;

class SyncHelpers {
}
