// Stand-in for the host application's initial values of a new item's editor: defaults read from a referenced item plus values set, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.ItemReference;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

import org.almworks.util.Collections15;

public class InitialValues implements EditorListener {
  private final ItemReference source;
  private final DBAttribute defaultsAttribute;
  private final ElementFilter fields;
  private final Map<DBAttribute, Object> values = Collections15.hashMap();

  /**
   * Defaults are the map the source item holds under the attribute; only the fields the filter accepts are used.
   */
  public InitialValues(ItemReference source, DBAttribute defaultsAttribute, ElementFilter fields) {
    this.source = source;
    this.defaultsAttribute = defaultsAttribute;
    this.fields = fields;
  }

  public void setScalar(DBAttribute<Long> attribute, Long value) {
    values.put(attribute, value);
  }

  public void setSet(DBAttribute attribute, SortedSet value) {
    values.put(attribute, value);
  }

  public void modelCreated(DBReader reader, EditValues model) {
    long item = source == null ? 0 : source.findItem(reader);
    Map defaults = item > 0 ? (Map) reader.getValue(item, defaultsAttribute) : null;
    if (defaults != null) {
      for (Iterator it = defaults.entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        if (fields == null || fields.isAccepted(e.getKey()))
          model.putValue(e.getKey(), e.getValue());
      }
    }
    for (Map.Entry<DBAttribute, Object> e : values.entrySet())
      model.putValue(e.getKey(), e.getValue());
  }

  public void modelChanged(Object changes) {
  }
}
