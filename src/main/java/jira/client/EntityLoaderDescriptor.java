/*
 * AttributeLoader whose loaders are EntityDataLoader instances, each given the resolved text, the
 * attribute and the factory passed to this descriptor.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

final class EntityLoaderDescriptor extends AttributeLoader {
  final EntityLoaderFactory loaderFactory;

  EntityLoaderDescriptor(Class valueClass, EntityLoaderFactory loaderFactory) {
    super(valueClass);
    this.loaderFactory = loaderFactory;
  }

  @Override
  protected DataLoader createLoader(String value, DBAttribute<?> attribute) {
    return new EntityDataLoader(value, attribute, loaderFactory);
  }
}
