// Stand-in for the host application's provider of a dialog content, written from its callers.
package jira.client;

public interface DialogContentSource {
  DialogContent asDialogContent();
}
