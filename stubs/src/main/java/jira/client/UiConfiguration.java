// Stand-in for the host application's UI settings of an editor window, written from its callers.
package jira.client;

public class UiConfiguration extends Configuration {
}
