/*
 * Runs a fixed sequence of transforms as one, calling each member in array order for transform,
 * prepare and transformWithContext.
 */
package jira.client;

import org.almworks.util.ArrayUtil;

public class CompositeIssueRule implements IssueDataTransform {
  private final IssueDataTransform[] rules;

  private CompositeIssueRule(IssueDataTransform[] rules) {
    this.rules = rules;
  }

  public static IssueDataTransform of(IssueDataTransform... rules) {
    return new CompositeIssueRule(ArrayUtil.arrayCopy(rules));
  }

  public void transform(IssueData data, ItemRef target) {
    for (IssueDataTransform rule : rules)
      rule.transform(data, target);
  }

  public void prepare(ChangeEvent event) {
    for (IssueDataTransform rule : rules)
      rule.prepare(event);
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
    // Each rule gets its own child context from split, and finish runs on the parent context even
    // when a rule throws.
    SyncHelper[] children = ctx.split(rules.length);
    try {
      for (int i = 0; i < rules.length; i++) {
        IssueDataTransform rule = rules[i];
        rule.transformWithContext(children[i], target);
      }
    } finally {
      ctx.finish();
    }
  }
}
