/*
 * Runs a fixed list of upload steps in order as if they were one step. Each step gets its own
 * chunk of the progress helper. The run stops at the first step that fails its issue check or its
 * own perform.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

public class CompositeUploadStep implements UploadStep {
  private final List steps;

  public CompositeUploadStep(UploadStep ... st) {
    this.steps = Collections15.unmodifiableListCopy(st);
  }

  @Override
  public boolean checkIssue(IssueData issue, IssueContext2 context) {
    // Only the first step decides the pre-check, and an empty list passes. Later steps are checked
    // inside perform against a freshly loaded issue.
    return steps.isEmpty() || ((UploadStep)steps.get(0)).checkIssue(issue, context);
  }

  @Override
  public boolean perform(SyncHelper sync, IssueContext2 context) {
    try {
      if (steps.isEmpty())
        return true;
      // There is one chunk per step. Each step reloads the issue on a 0.1 part of its chunk, then
      // is checked and performed.
      SyncHelper[] syncChunks = sync.split(steps.size());
      for (int i = 0; i < steps.size(); i++) {
        UploadStep step = (UploadStep) steps.get(i);
        SyncHelper sh = syncChunks[i];
        IssueData data = context.loadIssue(sh.part(.1));
        if (!step.checkIssue(data, context))
          return false;
        if (!step.perform(sh, context)) {
          return false;
        }
      }
      return true;
    } finally {
      // Marks the whole helper done on every exit, including early false returns and exceptions.
      sync.done();
    }
  }

  @Override
  public void applyResult(IssueContext2 context, ItemRef item) {
    for (Iterator it = steps.iterator(); it.hasNext();) {
      UploadStep step = (UploadStep) it.next();
      step.applyResult(context, item);
    }
  }
}
