/*
 * Progress listener that ignores every progress and message update.
 */
package jira.client;

class NoOpProgress extends ProgressListener {
  @Override
    public void setProgress(double workDone, Object objectLabel) {}

  @Override
    public void setMessage(Object stringLabelOrNull) {}
}
