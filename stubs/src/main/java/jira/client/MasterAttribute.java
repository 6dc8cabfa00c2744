// Stand-in for the host application's item identity: either an item type (begin/put/build) or a value of a type that names one item by its key attributes (with).
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

public class MasterAttribute implements ItemType {
  private final String typeId;
  private final MasterAttribute type;
  private final Map<Object, Object> values = Collections15.linkedHashMap();
  private boolean built;

  private MasterAttribute(String typeId) {
    this.typeId = typeId;
    this.type = null;
  }

  /**
   * A value of the type, to be filled with with().
   */
  public MasterAttribute(MasterAttribute type) {
    this.typeId = type.getTypeId();
    this.type = type;
  }

  public static MasterAttribute begin(String typeId) {
    return new MasterAttribute(typeId);
  }

  /**
   * Sets a property of the type, such as its key (Constraints.key).
   */
  public MasterAttribute put(Object key, Object value) {
    if (built)
      throw new IllegalStateException(typeId + " is built");
    values.put(key, value);
    return this;
  }

  public MasterAttribute build() {
    built = true;
    return this;
  }

  public MasterAttribute with(LinkAttribute attribute, Object value) {
    values.put(attribute, value);
    return this;
  }

  public String getTypeId() {
    return typeId;
  }

  /**
   * The type of a value; null for a type.
   */
  public MasterAttribute getType() {
    return type;
  }

  public Object get(Object key) {
    return values.get(key);
  }

  /**
   * The value given for the key (for a reference to an uploaded item: its server key and id).
   */
  public Object getValue(Object key) {
    return values.get(key);
  }

  /**
   * A type equals any item type handle of the same stored item type (Item.getType); a value is
   * equal to itself only.
   */
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (type != null || !(obj instanceof ItemType) || (obj instanceof MasterAttribute && ((MasterAttribute) obj).type != null))
      return false;
    return storedTypeId(this).equals(storedTypeId((ItemType) obj));
  }

  public int hashCode() {
    return type == null ? storedTypeId(this).hashCode() : System.identityHashCode(this);
  }

  /**
   * The id of the item type that items of the type are stored under.
   */
  static String storedTypeId(ItemType type) {
    return type instanceof MasterAttribute ? JiraDbAccess.itemTypeOf((MasterAttribute) type).getId() : String.valueOf(type.getTypeId());
  }

  public String toString() {
    return typeId + (type == null ? "" : String.valueOf(values));
  }

  /**
   * The attribute values given with with(), in order.
   */
  public Map<LinkAttribute, Object> getLinkValues() {
    Map<LinkAttribute, Object> result = Collections15.linkedHashMap();
    for (Map.Entry<Object, Object> e : values.entrySet())
      if (e.getKey() instanceof LinkAttribute)
        result.put((LinkAttribute) e.getKey(), e.getValue());
    return result;
  }
}
