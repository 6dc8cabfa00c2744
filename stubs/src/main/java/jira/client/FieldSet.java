// Stand-in for the host application's layout framework: the issues a field applies to, as restrictions of
// issue attributes to sets of values (none: every issue).
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class FieldSet extends ViewGroup {
  private final List<Object[]> restrictions;

  public FieldSet(String name, List<Object[]> restrictions) {
    super(name);
    this.restrictions = restrictions;
  }

  /**
   * Each restriction is {attribute, field, values}.
   */
  public List<Object[]> getRestrictions() {
    return Collections15.arrayList(restrictions);
  }
}
