// Stand-in for the host application's column (field) of an item editor, written from its callers.
package jira.client;

public interface FieldColumn {
  /**
   * True when the field is shown whatever the project and issue type are.
   */
  boolean isIndependent(EditModel model);

  /**
   * Reads the field's values of the edited items into the editor's values.
   */
  default void loadValues(VersionSource source, EditModel values, EditLifecycle lifecycle) {
  }

  /**
   * Writes the field's value into the committed item.
   */
  default void commit(CommitContext context) {
  }
}
