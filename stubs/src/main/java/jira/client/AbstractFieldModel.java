// Stand-in for the host application's base of field models that feed a listener from a data source, written from its callers.
package jira.client;

import java.util.HashSet;

import org.almworks.util.detach.Lifespan;

public abstract class AbstractFieldModel {
  private final ValueHolder holder;
  private final Listener listener;
  private final ValueMap cache = new ValueMap();

  protected AbstractFieldModel(ValueHolder holder, Listener listener) {
    this.holder = holder;
    this.listener = listener;
  }

  protected abstract void collectKeys(HashSet result);

  protected abstract void apply(Lifespan life, Listener listener, DataSource data, ValueHolder holder, ValueMap cache);

  protected abstract DataSource createDataSource(Lifespan life, ValueHolder holder, SourceContext context);

  /**
   * Creates the data source and applies it to the listener.
   */
  public void start(Lifespan life, SourceContext context) {
    apply(life, listener, createDataSource(life, holder, context), holder, cache);
  }
}
