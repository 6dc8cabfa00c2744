// Stand-in for the host application's compact number serialization (variable-length ints and longs).
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.almworks.util.Failure;

/**
 * Writes numbers in 7-bit groups, low bits first; the high bit of a byte says that more follow.
 * Negative numbers take the full length. Stream errors are rethrown unchecked.
 */
public class CompactNumbers {
  private CompactNumbers() {
  }

  public static void writeInt(DataOutput out, int value) {
    writeLong(out, value & 0xFFFFFFFFL);
  }

  public static int readInt(DataInput in) {
    return (int) readLong(in);
  }

  public static void writeLong(DataOutput out, long value) {
    try {
      while ((value & ~0x7FL) != 0) {
        out.writeByte((int) ((value & 0x7F) | 0x80));
        value >>>= 7;
      }
      out.writeByte((int) value);
    } catch (IOException e) {
      throw new Failure(e);
    }
  }

  public static long readLong(DataInput in) {
    try {
      long result = 0;
      for (int shift = 0; shift < 64; shift += 7) {
        int b = in.readUnsignedByte();
        result |= (long) (b & 0x7F) << shift;
        if ((b & 0x80) == 0)
          return result;
      }
      throw new CorruptedDataException("number too long");
    } catch (IOException e) {
      throw new Failure(e);
    }
  }
}
