// Stand-in for the host application's column (field) of an item editor, written from its callers.
package jira.client;

public interface FieldColumn {
  /**
   * True when the field is shown whatever the project and issue type are.
   */
  boolean isIndependent(EditModel model);
}
