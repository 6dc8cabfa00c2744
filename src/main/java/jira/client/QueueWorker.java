/*
 * Runnable that runs the upload queue's loop on its own thread.
 */
package jira.client;

class QueueWorker implements Runnable {
  final UploadQueue queue;

  QueueWorker(UploadQueue queue) {
    this.queue = queue;
  }

  @Override
  public void run() {
    queue.runLoop();
  }
}
