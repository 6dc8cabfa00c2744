/*
 * Defines the "Attach Files…" action, which is re-checked whenever the issue selection role
 * changes. When performed, it passes the selection to AttachFilesSupport.
 */
package jira.client;

import java.util.List;

class AttachFilesAction extends SimpleUiAction {
  AttachFilesAction() {
    super("Attach Files\u2026", Icons.ATTACH_FILES);
    watchRole(IssueSelection.ROLE);
  }

  protected void checkEnabled(UpdateContext ctx) {
    checkAttachAllowed(ctx);
  }

  /**
   * Succeeds only if all three hold: the selection has items, those items share one IssueSource,
   * and that source allows uploads.
   */
  public static void checkAttachAllowed(UpdateContext ctx) {
    IssueSelection selection = ((IssueSelection) ctx.getSourceObject(IssueSelection.ROLE));
    ActionChecks.condition(!selection.getItems().isEmpty());
    IssueSource context = (IssueSource) ActionChecks.notNull(selection.getItems().getCommonSource(IssueSource.class));
    ActionChecks.condition(context.isUploadAllowed());
  }

  protected void perform(ActionContext ctx) {
    IssueSelection selection = (IssueSelection) ctx.getSourceObject(IssueSelection.ROLE);
    // Passes a null file list to the support call.
    AttachFilesSupport.attachFiles(ctx, selection, (List) null);
  }
}
