// Stand-in for the host application's field editor that hands its field to a nested editor, written from its callers.
package jira.client;

public interface DelegatingFieldEditor extends FieldEditor {
  DelegateModel getDelegate(EditModel model);
}
