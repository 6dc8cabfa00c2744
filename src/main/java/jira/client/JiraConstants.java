/*
 * Declares an empty package-private class with no fields or methods.
 */
package jira.client;

class JiraConstants {
}
