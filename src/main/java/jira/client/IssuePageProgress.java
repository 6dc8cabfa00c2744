package jira.client;

class IssuePageProgress implements ProgressListener2 {
  private long totalSize;
  final IssuePage owner;

  IssuePageProgress(IssuePage owner) {
    this.owner = owner;
    this.totalSize = 0;
  }

  public void reportProgress(StringBuilder builder) {
    // fall back to a default expected size when the total is unknown
    long size = totalSize > 0 ? totalSize : 1552000L;
    int readSize = builder.length();
    // Characters read over the expected size. With the fallback size this can exceed 1.0.
    float progress = 1.0F * readSize / size;
    // When the total is unknown, 0 is passed through as the total.
    owner.pageProgress.update(progress, readSize, (int)totalSize, owner.batchSize);
  }

  public void setTotal(long total) {
    totalSize = total;
  }
}
