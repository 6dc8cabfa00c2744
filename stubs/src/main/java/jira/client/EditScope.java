// Stand-in for the host application's scope of an edit (which items may be chosen), written from its callers.
package jira.client;

public class EditScope {
}
