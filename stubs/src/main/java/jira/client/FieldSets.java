// Stand-in for the host application's layout framework: builds field sets.
package jira.client;

import java.util.List;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;

import org.almworks.util.Collections15;

public class FieldSets {
  public static final FieldSet EMPTY = new FieldSet("all", Collections15.<Object[]>emptyList());

  private FieldSets() {
  }

  /**
   * Issues whose attribute holds one of the values; no values leaves the attribute free.
   */
  public static FieldSet restrict(DBAttribute attribute, Object field, LongList values) {
    List<Object[]> restrictions = Collections15.arrayList();
    if (!values.isEmpty())
      restrictions.add(new Object[] {attribute, field, values});
    return new FieldSet(field + " in " + values, restrictions);
  }

  public static FieldSet combine(FieldSet[] sets) {
    List<Object[]> restrictions = Collections15.arrayList();
    StringBuilder name = new StringBuilder();
    for (FieldSet set : sets) {
      restrictions.addAll(set.getRestrictions());
      name.append(name.length() == 0 ? "" : " & ").append(set);
    }
    return new FieldSet(name.toString(), restrictions);
  }
}
