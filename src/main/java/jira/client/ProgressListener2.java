package jira.client;

/**
 * Follows the reading of one HTTP response body: the expected total size when it is known, then
 * the text read so far.
 */
public interface ProgressListener2 {
  void setTotal(long total);

  /**
   * The builder holds the whole text read so far, not only the newest part.
   */
  void reportProgress(StringBuilder builder);
}
