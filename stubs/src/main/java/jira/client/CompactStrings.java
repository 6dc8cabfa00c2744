// Stand-in for the host application's compact string serialization.
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.almworks.util.Failure;

/**
 * A string is written as its UTF-8 length plus one (0 for null) and its UTF-8 bytes.
 */
public class CompactStrings {
  private CompactStrings() {
  }

  public static void writeString(DataOutput out, String s) {
    try {
      if (s == null) {
        CompactNumbers.writeInt(out, 0);
        return;
      }
      byte[] bytes = s.getBytes("UTF-8");
      CompactNumbers.writeInt(out, bytes.length + 1);
      out.write(bytes);
    } catch (IOException e) {
      throw new Failure(e);
    }
  }

  public static String readString(DataInput in) {
    int n = CompactNumbers.readInt(in);
    if (n == 0)
      return null;
    if (n < 0)
      throw new CorruptedDataException("string length " + n);
    try {
      byte[] bytes = new byte[n - 1];
      in.readFully(bytes);
      return new String(bytes, "UTF-8");
    } catch (IOException e) {
      throw new Failure(e);
    }
  }
}
