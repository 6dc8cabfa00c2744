// Stand-in for the host application's definition of an editor field shown as a column, written from its callers.
package jira.client;

public interface ColumnDefinition extends ColumnDef {
}
