/*
 * Timer task that flushes the owning SyncAction's pending results.
 */
package jira.client;

class SyncFlushCallback implements Runnable {
  final SyncAction owner;

  SyncFlushCallback(SyncAction op) {
    owner = op;
  }

  @Override
  public void run() {
    owner.flushPending();
  }
}
