/*
 * Declares an empty package-private class with no members or behavior.
 */
package jira.client;

class Placeholder {
}
