package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * The main upload rule of an issue: its rules run in order on the draft and the current version.
 * A condition (an action such as a change detector enables upload actions in the issue context) is
 * tested with the upload services as its environment; a rule that returns false, like a condition
 * that fails, stops the chain and the upload of the issue.
 */
class RuleChain implements WorklogAccessCheck {
  private final UploadServices services;
  private final List rules;

  RuleChain(UploadServices services, Object... rules) {
    this.services = services;
    // Rules run in the order they were passed.
    this.rules = Collections15.unmodifiableListCopy(rules);
  }

  @Override
  public boolean apply(ItemSnapshot draft, ItemSnapshot current, IssueContext2 context, UploadTransaction transaction)
    throws UploadException2
  {
    for (Object rule : rules) {
      boolean passed;
      // Each rule must be a WorklogAccessCheck or a Condition, and anything else fails the cast
      // below.
      if (rule instanceof WorklogAccessCheck)
        passed = ((WorklogAccessCheck) rule).apply(draft, current, context, transaction);
      else
        passed = ((Condition) rule).test(draft, current, context, services);
      // The first failing rule ends the chain and later rules do not run. An empty chain passes.
      if (!passed)
        return false;
    }
    return true;
  }

  public String toString() {
    return "RuleChain" + rules;
  }
}
