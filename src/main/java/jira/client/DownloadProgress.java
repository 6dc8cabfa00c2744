/*
 * Turns page-by-page download counts into progress fractions and status messages for a
 * ProgressListener, and uses a NoOpProgress when none is given. A caller sets the total once it is
 * known, advances by the number of issues finished, and reports partial progress within a page
 * through update.
 */
package jira.client;

class DownloadProgress {
  private final ProgressListener listener;
  private int total = -1;
  private int downloaded = 0;

  public DownloadProgress(ProgressListener listener) {
    this.listener = listener != null ? listener : new NoOpProgress();
  }

  public boolean isTotalKnown() {
    return total >= 0;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public void update(float partialProgressWithinPage, int page, int pageSize, int pageMax) {
    if (total > 0) {
      // Adds the issues finished so far to the estimated share of the current page, clamped to
      // 0..total. For example, 40 done plus half of a 20-issue page gives 50, which with a total
      // of 200 is a fraction of 0.25.
      int count = downloaded + (int) (partialProgressWithinPage * pageMax);
      count = Math.max(0, Math.min(count, total));
      listener.setProgress((float) count / total, "Downloading (" + count + " of " + total + ")");
    } else if (page > 0) {
      String status = SizeFormat.format(page);
      if (pageSize > 0)
        status += " of " + SizeFormat.format(pageSize);
      listener.setMessage("Downloading (" + status + ")");
    } else {
      listener.setMessage("Downloading");
    }
  }

  public void advance(int amount) {
    downloaded += amount;
    update(0, 0, 0, 0);
  }

  public void finish() {
    listener.finish();
  }
}
