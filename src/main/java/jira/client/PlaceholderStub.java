/*
 * Empty package-private class with no members or behaviour.
 */
package jira.client;

class PlaceholderStub {
}
