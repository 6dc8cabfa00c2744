/*
 * Uploads a list of local files as attachments to one issue in a single SOAP call, sending either
 * raw byte arrays or base64 text depending on the base64 flag. executeRequest first runs
 * collectAttachments, which reads every file, records the index of each file it could not read and
 * keeps going. The file names and contents it gathers are then sent together. When no file could
 * be read, the last read error is rethrown. A null or false reply from the server becomes an
 * upload exception. After execution, getFailedIndexes tells the caller which positions in the
 * input list were skipped.
 */
package jira.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.commons.codec.binary.Base64;

public class AttachmentUpload extends SoapCallTemplate {
  private final String issueKey;
  private final List files;
  /**
   * Created on the first failed file and left null while none fail; holds positions in files, not
   * in the lists sent to the server.
   */
  private List failedIndexes;
  private final boolean base64;

  /**
   * 8190 is a multiple of 3 (3 × 2730), so each full chunk encodes to exactly 10920 base64
   * characters with no padding, and the chunk encodings can be joined end to end.
   */
  private static final int BUFFER_SIZE = 8190;

  public AttachmentUpload(AuthContext authContext, AuthRequest context, AuthException authException, String issueKey, List files, boolean base64) {
    super(authContext, context, authException);
    // The issue key is required; a null file list is rejected on the next line.
    if (issueKey == null)
      throw new MissingVisibilityException("attachment", "issue key");
    if (files == null)
      throw new NullPointerException();
    this.issueKey = issueKey;
    this.files = files;
    this.base64 = base64;
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  protected void executeRequest() {
    // Names and one content list grow in step, with one entry per readable file; only the list
    // matching the base64 flag is filled.
    List names = Collections15.arrayList();
    ArrayList plainContents = Collections15.arrayList();
    ArrayList base64Contents = Collections15.arrayList();
    Throwable lastError = collectAttachments(names, plainContents, base64Contents);

    // If at least one file was read, failures of the others are reported only through
    // getFailedIndexes, and lastError is ignored.
    if (names.size() > 0) {
      String[] nameArray = (String[]) names.toArray(new String[names.size()]);
      try {
        Boolean uploaded;
        if (base64) {
          uploaded = uploadBase64Attachments(base64Contents, nameArray);
        } else {
          uploaded = uploadPlainAttachments(plainContents, nameArray);
        }
        // A null result from the optional call counts as a failed upload, the same as false.
        if (uploaded == null || !uploaded) {
          throw new JiraUploadException("cannot upload attachments", "Cannot Upload Attachments", "", ErrorCategory.ATTACHMENTS_UPLOAD);
        }
      } catch (OutOfMemoryError oome) {
        throw new JiraUploadException("OOME", oome, "Cannot add attachment", "Cannot add attachment: file is too large",
          ErrorCategory.ATTACHMENTS_UPLOAD);
      }
    } else if (lastError != null) {
      throw new JiraUploadException(lastError.getMessage(), lastError, "Cannot upload attachments", "Cannot upload attachments\n\n" + lastError.getMessage(), ErrorCategory.INVALID_DATA);
    }
  }

  private Boolean uploadPlainAttachments(List plainContents, String[] names) {
    byte[][] contents = (byte[][]) plainContents.toArray(new byte[plainContents.size()][]);
    return (Boolean) callSoapOptional("addAttachmentsToIssue", Boolean.class, issueKey, names, contents);
  }

  private Boolean uploadBase64Attachments(List base64Contents, String[] names) {
    String[] contents = (String[]) base64Contents.toArray(new String[base64Contents.size()]);
    return (Boolean) callSoapOptional("addBase64EncodedAttachmentsToIssue", Boolean.class, issueKey, names, contents);
  }

  private Throwable collectAttachments(List names, List plainContents, List base64Contents) {
    Throwable lastError = null;
    // One read buffer is shared across all files and is only needed for base64 encoding.
    byte[] buffer = base64 ? new byte[BUFFER_SIZE] : null;
    for (int i = 0; i < files.size(); i++) {
      File file = (File) files.get(i);
      try {
        if (base64) {
          char[] encoded = encodeFileBase64(file, buffer);
          base64Contents.add(new String(encoded));
        } else {
          plainContents.add(SizeFormat.readBytes(file));
        }
        names.add(file.getName());
      } catch (IOException ioe) {
        Log.warn("cannot upload file " + file, ioe);
        lastError = ioe;
        (failedIndexes != null ? failedIndexes : (failedIndexes = Collections15.<Integer>arrayList())).add(i);
      } catch (OutOfMemoryError oome) {
        Log.warn("OOME on '" + file + '\'');
        lastError = oome;
        (failedIndexes != null ? failedIndexes : (failedIndexes = Collections15.<Integer>arrayList())).add(i);
      }
    }
    return lastError;
  }

  private static char[] encodeFileBase64(File file, byte[] buffer) throws IOException {
    FileInputStream stream = new FileInputStream(file);
    try {
      // Upper bound on the encoded size: (size / 3 + 1) groups of 4 characters. A 10-byte file
      // gives (3 + 1) × 4 = 16, which is exactly its base64 length. Files whose bound exceeds
      // Integer.MAX_VALUE (about 1.6 GB of input) are rejected.
      long expectedLength = (stream.getChannel().size() / 3 + 1) * 4;
      if (expectedLength < 0 || expectedLength > Integer.MAX_VALUE) {
        throw new IOException("File '" + file + "' is too large");
      }
      int maxLength = (int) expectedLength;
      byte[] encoded = new byte[(int) expectedLength];
      int encodedLength = 0;
      int read;
      while ((read = stream.read(buffer, 0, buffer.length)) != -1) {
        byte[] chunk = buffer;
        // A short read is copied into an exact-size array so that stale bytes from the previous
        // read are not encoded.
        if (read < buffer.length) {
          chunk = new byte[read];
          System.arraycopy(buffer, 0, chunk, 0, read);
        }
        // false turns off line breaks, so the output holds only base64 characters.
        byte[] chunkEncoded = Base64.encodeBase64(chunk, false);
        // Guards against writing past the preallocated array.
        if (encodedLength + chunkEncoded.length > maxLength) {
          assert false;
          throw new IOException("Internal error: cannot read " + file);
        }
        System.arraycopy(chunkEncoded, 0, encoded, encodedLength, chunkEncoded.length);
        encodedLength += chunkEncoded.length;
      }
      // Base64 output is pure ASCII, so each byte maps to one char; only the first encodedLength
      // bytes are decoded.
      CharBuffer decoded = Charset.forName("US-ASCII").decode(ByteBuffer.wrap(encoded, 0, encodedLength));
      return decoded.array();
    } finally {
      StreamUtils.close(stream);
    }
  }

  @Override
  protected void prepareRequest() {
  }

  /**
   * Returns an empty list instead of null when no file failed.
   */
  public List getFailedIndexes() {
    return Util.NN(failedIndexes, Collections.emptyList());
  }
}
