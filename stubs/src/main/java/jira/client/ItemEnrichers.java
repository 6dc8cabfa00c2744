// Stand-in for the host application's item enrichers: values the host keeps on items for its views.
package jira.client;

public class ItemEnrichers {
  /** The issues a field applies to (FieldSet), on the field's item. */
  public static final ItemValueKey SCOPE = new ItemValueKey("host:field:scope");

  private ItemEnrichers() {
  }
}
