package jira.client;

/**
 * Keeps the issue-type mode of an editor in step with the saved issue.
 */
class ModeSupport {
  private ModeSupport() {
  }

  /**
   * An issue with a parent offers sub-task types, one without offers parent types; nothing
   * happens when the context has no controller.
   */
  static void updateMode(ItemContext context, ItemEntity entity) {
    IssueTypeController controller = IssueTypeController.find(context);
    if (controller == null)
      return;
    // A parent id of 0 or below counts as no parent.
    controller.setMode(IssueFilters.getParentId(entity) > 0 ? IssueTypeController.MODE_SUBTASKS : IssueTypeController.MODE_PARENTS);
  }
}
