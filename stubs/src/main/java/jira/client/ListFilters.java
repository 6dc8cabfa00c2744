// Stand-in for the host application's filters of field choice sources, written from its callers.
package jira.client;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

public class ListFilters {
  private ListFilters() {
  }

  /**
   * The choices the filter accepts.
   */
  public static DataSource filter(Lifespan life, DataSource data, ElementFilter filter) {
    List result = Collections15.arrayList();
    for (Iterator it = data.getItems().iterator(); it.hasNext();) {
      Object item = it.next();
      if (filter.isAccepted(item))
        result.add(item);
    }
    return new DataSource(result);
  }
}
