package jira.client;

/**
 * Thrown by a download between two issues when its task context is cancelled.
 */
public class CancelledException extends OperationCancelledException {
}
