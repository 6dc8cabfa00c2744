package jira.client;

/**
 * The issue type field of the merge editor.
 */
class IssueTypeField implements FieldColumn {
  public static final IssueTypeField INSTANCE = new IssueTypeField();

  /**
   * The constructor is private, so INSTANCE is the only field object.
   */
  private IssueTypeField() {
  }

  public boolean isIndependent(EditModel model) {
    // Returns true for every model.
    return true;
  }

  /**
   * Sets the mode the issue type controller reads (IssueTypeController.MODE_*).
   */
  public void setMode(EditModel values, int mode) {
    values.putValue(IssueTypeController.MODE_KEY, mode);
  }
}
