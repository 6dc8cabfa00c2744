// Stand-in for the host application's editor of a text field, written from its callers.
package jira.client;

public interface TextFieldEditor extends FieldEditor {
}
