/*
 * Unchecked exception type with no members of its own.
 */
package jira.client;

class JiraRuntimeException extends RuntimeException {
}
