/*
 * Marks those links of an issue that belong to the project's connection item, which is found
 * through the registry. Nothing is marked when no item is found.
 */
package jira.client;

import com.almworks.integers.IntArray;
import com.almworks.integers.IntIterator;

class ProjectIssueUpdater implements IssueUpdateHandler {
  @Override
  public void applyToIssue(IssueChange issue) {
    long projectId = lookupItemId(issue);
    if (projectId <= 0)
      return;

    if (issue.getStatus().isActive()) {
      for (IssueLink link : issue.getLinks()) {
        if (projectId != link.getConnectionItem())
          continue;
        issue.markLink(link.getIndex());
      }
    }
  }

  private long lookupItemId(ConnectionScope connector) {
    return LinkConnection.REGISTRY.findItem(connector.getConnectionObject());
  }

  @Override
  public void applyToIssueBatch(ItemUpdateContext context) {
    long projectId = lookupItemId(context.getScope());
    if (projectId <= 0)
      return;

    // Indexes are held back until a later link's connection accepts the current version, and then
    // all held indexes are marked. For links A, B, C and D where only C accepts, A, B and C are
    // marked and D is not.
    IntArray currentInterval = new IntArray();
    for (IssueLink link : context.getLinks()) {
      if (projectId != link.getConnectionItem())
        continue;
      LinkConnection jira = LinkConnection.load(context.getReader(), link.getTarget());
      if (jira == null)
        continue;
      currentInterval.add(link.getIndex());
      if (jira.accepts(context.getCurrent().getVersion())) {
        for (IntIterator it : currentInterval)
          context.markLink(it.value());
        currentInterval.clear();
      }
    }
  }
}
