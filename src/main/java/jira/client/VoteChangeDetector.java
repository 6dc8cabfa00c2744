/*
 * Infers whether the local copy voted or unvoted relative to the server and enables the matching
 * VoteToggle action. When no change is inferred, the UNCHANGED action is set disabled.
 */
package jira.client;

import org.almworks.util.Util;

final class VoteChangeDetector extends ChangeDetector {
  @Override
  public void update(ItemVersion used, ItemVersion server, ActionStateSink out) {
    Boolean newValue;
    boolean serverVoted = Boolean.TRUE.equals(server.get(IssueAttributes.VOTED));
    boolean usedVoted = Boolean.TRUE.equals(used.get(IssueAttributes.VOTED));
    if (serverVoted != usedVoted) {
      newValue = usedVoted;
    } else {
      newValue = null;
      Integer serverCount = server.getValue(IssueAttributes.VOTE_COUNT);
      Integer usedCount = used.getValue(IssueAttributes.VOTE_COUNT);
      int serverInt = Util.NN(serverCount, 0);
      int usedInt = Util.NN(usedCount, 0);
      // Flags agree but the counts differ, and only the local version lost its vote state. A gap
      // of one vote is taken as the vote itself: server 3 and local 4 means voted. A larger gap
      // infers nothing.
      if (serverInt != usedInt && VoteState.read(server) != VoteState.NONE && VoteState.read(used) == VoteState.NONE) {
        DebugLog.debug("Vote upload: seems like details have been lost in server version, inferring change from votes count");
        if (Math.abs(serverInt - usedInt) > 1) {
          DebugLog.info("Too many votes has changed", serverInt, usedInt);
        } else {
          newValue = usedInt > serverInt;
        }
      }
      if (newValue == null) {
        // Example: a server count of 2 with a local count of 0 is taken as an unvote; a null local
        // count does not match 0.
        if (serverCount != null && serverCount > 0 && Util.equals(0, usedCount)) {
          DebugLog.info("Local state has cleared votes without changing voted attribute, assuming unvote");
          newValue = false;
        }
      }
    }
    boolean conflict = newValue != null;
    UploadAction action = newValue == null ? VoteToggle.UNCHANGED : newValue ? VoteToggle.VOTED : VoteToggle.UNVOTED;
    out.setActionEnabled(action, conflict);
  }
}
