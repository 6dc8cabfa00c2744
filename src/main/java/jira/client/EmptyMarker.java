/*
 * Empty package-private class with no members or behavior.
 */
package jira.client;

class EmptyMarker {
}
