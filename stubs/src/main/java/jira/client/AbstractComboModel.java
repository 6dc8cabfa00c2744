// Stand-in for the host application's model of a combo box field whose definition is chosen per edited item, written from its callers.
package jira.client;

import java.util.Collections;
import java.util.List;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

public abstract class AbstractComboModel {
  private final TypedKey entryKey = TypedKey.create("comboModel/entry");
  private final Object spec;
  private final Object defaultValue;

  protected AbstractComboModel(Object spec, Object defaultValue) {
    this.spec = spec;
    this.defaultValue = defaultValue;
  }

  protected abstract Definition resolve(DBReader reader, ItemContext context);

  /**
   * Resolves the definition for the holder and keeps the entry in it.
   */
  public FieldEntry initialize(DBReader reader, ValueHolder holder) {
    FieldEntry entry = new FieldEntry(holder, resolve(reader, holder));
    holder.store(entryKey, entry);
    return entry;
  }

  /**
   * The entry initialize kept, or null.
   */
  public FieldEntry find(ValueHolder holder) {
    return (FieldEntry) holder.get(entryKey);
  }

  public List find(Lifespan life, ValueHolder holder) {
    FieldEntry entry = find(holder);
    return entry == null ? Collections.emptyList() : ((FieldDef) entry.getDef()).find(life, entry);
  }
}
