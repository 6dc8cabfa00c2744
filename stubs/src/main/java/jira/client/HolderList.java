// Stand-in for the host application's list of item holders.
package jira.client;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

public class HolderList {
  private final List<IssueHolder> holders;

  public HolderList(Collection<IssueHolder> holders) {
    this.holders = Collections15.arrayList(holders);
  }

  public List<IssueHolder> toList() {
    return holders;
  }
}
