// Stand-in for the host application's builder of combo box field definitions, written from its callers.
package jira.client;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

public class FieldDefBuilder {
  private final Map<String, Object> parts = Collections15.hashMap();
  private final List<Object> values = Collections15.arrayList();

  public FieldDefBuilder with(Object part) {
    values.add(part);
    return this;
  }

  public FieldDefBuilder with(Object attribute, String name) {
    parts.put("attribute", attribute);
    parts.put("name", name);
    return this;
  }

  public FieldDefBuilder with(String label) {
    parts.put("label", label);
    return this;
  }

  public FieldDefBuilder withNullLabel(String label) {
    parts.put("nullLabel", label);
    return this;
  }

  public FieldDefBuilder withFlag(boolean flag) {
    parts.put("flag", flag);
    return this;
  }

  public FieldDefBuilder withGrouping(boolean grouping) {
    parts.put("grouping", grouping);
    return this;
  }

  public FieldDef build() {
    return new FieldDef(Collections15.hashMap(parts), Collections15.arrayList(values));
  }
}
