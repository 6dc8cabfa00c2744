// Stand-in for the host application's definition of a table column, written from its callers.
package jira.client;

public interface ColumnDef {
}
