// Stand-in for the host application's simple UI action (enable check and perform hooks), written from its callers.
package jira.client;

import javax.swing.Icon;

public abstract class SimpleUiAction extends BaseAction {
  protected SimpleUiAction(String name) {
    super(name);
  }

  protected SimpleUiAction(String name, Icon icon) {
    super(name, icon);
  }

  protected abstract void checkEnabled(UpdateContext context);

  protected abstract void perform(ActionContext context);

  protected void customUpdate(UpdateContext context) {
    checkEnabled(context);
  }

  protected void doPerform(ActionContext context) {
    perform(context);
  }
}
