// Stand-in for the host application's adapter of values from a context to the provider's attributes, written from its callers.
package jira.client;

public class FieldValueAdapter {
  private final ProviderServices services;

  private FieldValueAdapter(ProviderServices services) {
    this.services = services;
  }

  public static FieldValueAdapter forServices(ProviderServices services) {
    return new FieldValueAdapter(services);
  }

  /**
   * The stand-in's attributes are the provider's already: the values as given.
   */
  public ItemValues adapt(ItemValues values) {
    return values;
  }
}
