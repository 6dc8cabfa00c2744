// Stand-in for the host application's table of merge values, written from its callers.
package jira.client;

import java.util.Collection;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

public class MergeTable {
  private final List values;
  private ModelSection state;

  private MergeTable(Collection values) {
    this.values = Collections15.arrayList(values);
  }

  public static MergeTable create(Collection values) {
    return new MergeTable(values);
  }

  /**
   * A copy of the values, for the caller to take apart.
   */
  public Collection getValues() {
    return Collections15.arrayList(values);
  }

  public void attach(Lifespan life, ModelSection state) {
    this.state = state;
  }

  public JScrollPane createScrollPane(Lifespan life, Configuration config) {
    return new JScrollPane(new JTable(values.size(), 1));
  }
}
