/*
 * Click handler for the remote API balloon: it shows the tracker's current warning text in a
 * message dialog anchored to the balloon, with close and help buttons.
 */
package jira.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoteApiWarningAction implements ActionListener {
  final RemoteApiTracker tracker;

  RemoteApiWarningAction(RemoteApiTracker tracker) {
    this.tracker = tracker;
  }

  public void actionPerformed(ActionEvent e) {
    DialogButtons bindings = new DialogButtons(BindingUtil.CLOSE, BindingUtil.HELP);
    BindingUtil.showMessage(tracker.warningText, tracker.warning.getComponent(), null, bindings);
  }
}
