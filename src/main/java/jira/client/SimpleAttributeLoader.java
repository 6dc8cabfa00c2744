/*
 * AttributeLoader that hands loader creation to ScalarLoaders, with the resolved text and
 * attribute.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

final class SimpleAttributeLoader extends AttributeLoader {
  SimpleAttributeLoader(Class valueClass) {
    super(valueClass);
  }

  @Override
  protected DataLoader createLoader(String value, DBAttribute<?> attribute) {
    return ScalarLoaders.create(value, attribute);
  }
}
