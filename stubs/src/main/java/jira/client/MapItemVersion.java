// Stand-in for the host application's item database facade: a version whose values come from an attribute map over a base version.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.AttributeMap;

/**
 * Attributes in the map have the map's value; the others are read from the base version.
 */
public class MapItemVersion extends ItemVersion {
  private final AttributeMap map;

  public MapItemVersion(AttributeMap map, ItemVersion base) {
    super(base.getReader(), base.getId());
    this.map = map;
  }

  @SuppressWarnings("unchecked")
  public <T> T getValue(DBAttribute attribute) {
    return map.containsKey(attribute) ? (T) map.get(attribute) : (T) super.getValue(attribute);
  }

  public Object get(DBAttribute attribute) {
    return map.containsKey(attribute) ? map.get(attribute) : super.get(attribute);
  }
}
