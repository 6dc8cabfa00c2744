/*
 * Checked exception type with no members of its own.
 */
package jira.client;

class FormException extends Exception {
}
