// Stand-in for the host application's view of a provider or of one of its connections, written from its callers.
package jira.client;

public interface ProviderView {
}
