// Stand-in for the host application's progress of a sync job: a progress model that ends done or failed.
package jira.client;

public class Progress extends ProgressListener {
  private volatile String failure;

  public void setDone() {
    complete();
  }

  public void setFailure(String reason) {
    failure = reason;
    stop(reason);
  }

  public String getFailure() {
    return failure;
  }

  public ProgressListener getListener() {
    return this;
  }

  public ProgressListener createChild(String id) {
    return new ProgressListener(id, id);
  }
}
