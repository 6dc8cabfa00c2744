/*
 * One way to upload an issue. Besides the method itself, it provides a shared update instance, an
 * unmodifiable one-element list of that instance, and an empty list.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public interface UploadMethod {
  UploadMethod UPDATE = new UpdateUploadMethod();

  List UPDATE_LIST = Collections15.unmodifiableListCopy(UPDATE);

  List NO_METHODS = Collections15.emptyList();

  boolean performUpload(SyncHelper syncHelper, UploadContext upload);
}
