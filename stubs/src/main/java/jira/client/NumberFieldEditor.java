// Stand-in for the host application's editor of a number field, written from its callers.
package jira.client;

public interface NumberFieldEditor extends FieldEditor {
}
