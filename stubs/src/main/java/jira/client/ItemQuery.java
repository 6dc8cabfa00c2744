// Stand-in for the host application's query of items in a database, narrowed by type and values, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;
import com.almworks.items.api.Database;
import com.almworks.items.dp.DPEqualsIdentified;

import java.util.Collection;
import java.util.Iterator;

public class ItemQuery {
  private static final DP ALL = new DP() {
    public boolean accept(long item, DBReader reader) {
      return true;
    }
  };

  private final Database database;
  private final DP predicate;

  private ItemQuery(Database database, DP predicate) {
    this.database = database;
    this.predicate = predicate;
  }

  public static ItemQuery all(Database database) {
    return new ItemQuery(database, ALL);
  }

  public ItemQuery ofType(DBItemType type) {
    return new ItemQuery(database, predicate.c(DPEqualsIdentified.create(DBAttribute.TYPE, type)));
  }

  /**
   * Items whose value of each attribute is one of the given values (a list value: one of its
   * elements); an item without a value of the attribute is not narrowed by it, as metadata
   * without a project belongs to every project.
   */
  public ItemQuery matching(ItemValues values) {
    DP result = predicate;
    for (Iterator it = values.getAttributes().iterator(); it.hasNext();) {
      final DBAttribute attribute = (DBAttribute) it.next();
      final Collection accepted = values.getValues(attribute);
      result = result.c(new DP() {
        public boolean accept(long item, DBReader reader) {
          Object value = reader.getValue(item, attribute);
          if (value instanceof Collection) {
            for (Object element : (Collection) value)
              if (element != null && accepted.contains(element))
                return true;
            return false;
          }
          return value == null || accepted.contains(value);
        }
      });
    }
    return new ItemQuery(database, result);
  }

  public long count() {
    return database == null ? 0 : database.reader().query(predicate).count();
  }
}
