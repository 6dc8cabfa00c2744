// Stand-in for the host application's barrier an editor field passes when the editor is reset, written from its callers.
package jira.client;

public class ResetBarrier {
}
