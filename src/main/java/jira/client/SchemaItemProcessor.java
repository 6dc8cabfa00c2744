package jira.client;

/**
 * Tags every item on its way into the store with the provider's item schema.
 */
public class SchemaItemProcessor implements ItemProcessor {
  private final ItemSchema schema;

  public SchemaItemProcessor(ItemSchema schema) {
    this.schema = schema;
  }

  public void process(ItemData item) {
    // A schema already on the item is kept. Only items without one get this provider's schema.
    if (item.getValue(ItemSchema.class) == null)
      item.putValue(ItemSchema.class, schema);
  }
}
