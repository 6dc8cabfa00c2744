// Stand-in for the host application's item schema (fields, layout areas and view toggles of one item type), written from its callers.
package jira.client;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

public class ItemSchema {
  private final String id;
  private final List fields;
  private final Map<Object, LayoutArea> areas = Collections15.hashMap();
  private final Map<Object, ToggleModel> toggles = Collections15.hashMap();

  public ItemSchema(String id, List fields) {
    this.id = id;
    this.fields = fields;
  }

  public String getId() {
    return id;
  }

  public List getFields() {
    return fields;
  }

  /**
   * The layout area under the key, created empty when missing.
   */
  public synchronized LayoutArea getArea(Object key) {
    LayoutArea area = areas.get(key);
    if (area == null) {
      area = new LayoutArea(String.valueOf(key));
      areas.put(key, area);
    }
    return area;
  }

  /**
   * The toggle of the element, created off when missing; the mode class names what it switches.
   */
  public synchronized ToggleModel getToggle(Object element, Class modeClass) {
    ToggleModel toggle = toggles.get(element);
    if (toggle == null) {
      toggle = new ToggleModel(modeClass);
      toggles.put(element, toggle);
    }
    return toggle;
  }
}
