// Stand-in for the host application's progress model: a progress value (0..1) and a message, optionally forwarding a share of its progress to a parent.
package jira.client;

public class ProgressListener {
  private final String id;
  private final String name;
  private ProgressListener parent;
  private double parentShare;
  private double progress;
  private Object message;
  private boolean done;

  public ProgressListener() {
    this(null, null);
  }

  public ProgressListener(String id, String name) {
    this.id = id;
    this.name = name;
  }

  /**
   * Makes this listener report its progress to the parent, scaled to the given share and offset.
   */
  void attachTo(ProgressListener parent, double share) {
    this.parent = parent;
    this.parentShare = share;
  }

  public void setProgress(double workDone, Object label) {
    double old = progress;
    progress = Math.max(0, Math.min(1, workDone));
    if (label != null)
      setMessage(label);
    if (parent != null)
      parent.addProgress((progress - old) * parentShare, label);
  }

  private synchronized void addProgress(double delta, Object label) {
    setProgress(progress + delta, label);
  }

  public void setMessage(Object message) {
    this.message = message;
  }

  public void onProgress(float fraction, String message) {
    setProgress(fraction, message);
  }

  public void onEnd() {
    finish();
  }

  public void finish() {
    setProgress(1, null);
    done = true;
  }

  public double getProgress() {
    return progress;
  }

  public Object getMessage() {
    return message;
  }

  public boolean isDone() {
    return done;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return "progress[" + (id == null ? "" : id) + " " + progress + "]";
  }

  public void complete() {
    finish();
  }

  public void setText(String text) {
    setMessage(text);
  }

  /**
   * Ends the progress with a reason (cancel or failure).
   */
  public void stop(String reason) {
    setMessage(reason);
    done = true;
  }

  /**
   * A child progress that reports the given share of its progress to this one.
   */
  public ProgressListener createSubProgress(float share, String id, String name) {
    ProgressListener child = new ProgressListener(id, name);
    child.attachTo(this, share);
    return child;
  }

  public void setDone() {
    finish();
  }
}
