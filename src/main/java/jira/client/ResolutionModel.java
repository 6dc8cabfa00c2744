/*
 * Resolution field built on an exclusion filter made from ResolutionAttributes.FIXED.not(), which
 * for a holder's connection also finds the resolution item named "fixed" so it can be resolved
 * later. prepare has to run before isApplicable or getFixedResolution. It queries the connection's
 * resolution items and stores an id under fixedKey only when exactly one matches, and isApplicable
 * depends on resolving that key. FIELD_DEF and COLUMN_DEF share one builder and differ only in the
 * flag.
 */
package jira.client;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.dp.DPEquals;
import com.almworks.items.dp.DPEqualsIdentified;
import com.almworks.items.util.SyncAttributes;

import java.util.List;

import org.almworks.util.TypedKey;

public class ResolutionModel implements Resolver {
  private static final ExclusionFilter RESOLUTION_FILTER = new ExcludingFilter(ValueModel.of(ResolutionAttributes.resolution, "resolution"), ResolutionAttributes.FIXED.not());

  private static final FieldDef FIELD_DEF = builder().withFlag(true).build();
  public static final ColumnDef COLUMN_DEF = builder().build();

  private static FieldDefBuilder builder() {
    return new FieldDefBuilder()
      .with(RESOLUTION_FILTER)
      .with(ItemAttributes.resolution)
      .withGrouping(false)
      .with("Resolution");
  }

  public static final Definition MODEL = Definitions.wrap(Decorations.decorate(FIELD_DEF, new ResolutionModel()));

  private final TypedKey fixedKey = TypedKey.create("resolution/fixed");

  private ResolutionModel() {
  }

  // Remembers the single resolution named "fixed" of the holder's connection
  public void prepare(DBReader reader, ValueHolder holder) {
    // Holders without a positive connection id get nothing stored.
    long connectionId = Connections.getConnectionId(holder);
    if (connectionId <= 0) {
      return;
    }
    // Matches items of this connection whose type is the resolution item type; copyItemsSorted
    // gives their ids in ascending order.
    com.almworks.items.api.DP filter = DPEquals.create(SyncAttributes.CONNECTION, connectionId)
      .c(DPEqualsIdentified.create(DBAttribute.TYPE, ResolutionAttributes.itemType));
    LongList items = reader.getDatabase().query(filter).copyItemsSorted();
    long fixedId = 0;
    for (Item item : (List<Item>) reader.getItems(items)) {
      String name = (String) item.get(ResolutionAttributes.name);
      // The name match ignores case, so "Fixed" and "FIXED" both count. A second match returns at
      // once, so two items named "fixed" leave fixedKey unset.
      if ("fixed".equalsIgnoreCase(name)) {
        if (fixedId == 0)
          fixedId = item.getId();
        else {
          return;
        }
      }
    }
    if (fixedId <= 0) {
      return;
    }
    // The connection is initialized on the holder only once a unique match exists, just before its
    // id is stored.
    Connections.initialize(reader, holder);
    holder.store(fixedKey, fixedId);
  }

  public boolean isApplicable(ValueHolder holder) {
    return getFixedResolution(holder) != null;
  }

  public DateRange getFixedResolution(ValueHolder holder) {
    return Resolvers.resolve(holder, fixedKey, ResolutionAttributes.resolution);
  }

  public static ColumnDefinition fieldDefinition() {
    return FIELD_DEF;
  }
}
