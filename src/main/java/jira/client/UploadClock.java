package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * The upload step an issue has reached, and the attributes the upload has marked.
 */
public interface UploadClock {
  int getStep();

  /**
   * The step is kept per issue across the upload's stages.
   */
  void setStep(int step);

  /**
   * Marks attributes of the issue itself; addAttributeAt marks those of other items.
   */
  void mark(DBAttribute attribute);

  /**
   * The same as mark: the uploads that collect attributes call it so.
   */
  void add(DBAttribute attribute);

  /**
   * Marks an attribute on another item of the upload (such as a link item of the issue).
   */
  void addAttributeAt(long item, DBAttribute attribute);
}
