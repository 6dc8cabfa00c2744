// Stand-in for the host application's model of checked list elements, written from its callers.
package jira.client;

import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

public class CheckedModel {
  private final Set<Object> checked = Collections15.hashSet();

  public synchronized void setChecked(List elements) {
    checked.clear();
    checked.addAll(elements);
  }

  public synchronized void setChecked(Object element, boolean value) {
    if (value)
      checked.add(element);
    else
      checked.remove(element);
  }

  public synchronized boolean isChecked(Object element) {
    return checked.contains(element);
  }
}
