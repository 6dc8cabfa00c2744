/*
 * Action that applies each held action in constructor order, all with the same items and state
 * sink.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class CompositeAction extends Action {
  private final List actions;

  public CompositeAction(Action... actions) {
    this.actions = Collections15.unmodifiableListCopy(actions);
  }

  @Override
  public void apply(Item i, Item s, ActionStateSink l) {
    for (Object action1 : actions) {
      Action condition = (Action) action1;
      condition.apply(i, s, l);
    }
  }
}
