// Stand-in for the host application's source of new local files (for text written to disk), written from its callers.
package jira.client;

import java.io.File;
import java.io.IOException;

import org.almworks.util.TypedKey;

public class FileSource {
  public static final TypedKey<FileSource> ROLE = TypedKey.create("fileSource", FileSource.class);

  /**
   * A new empty temporary file.
   */
  public File getFile() {
    try {
      return File.createTempFile("attachment", ".txt");
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
