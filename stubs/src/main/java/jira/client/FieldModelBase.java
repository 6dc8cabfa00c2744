// Stand-in for the host application's base of editor field models that feed a listener from a data source, written from its callers.
package jira.client;

import org.almworks.util.detach.Lifespan;

public abstract class FieldModelBase {
  public void initialize(DBReader reader, ItemContext context) {
  }

  protected abstract boolean isChanged(ItemContext context, ValueMap cached);

  protected abstract void apply(Lifespan life, Listener listener, DataSource data, ValueHolder holder, ValueMap cache);
}
