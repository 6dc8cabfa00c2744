// Stand-in for the host application's byte array helpers, written from its callers.
package jira.client;

public class ByteArrays {
  private ByteArrays() {
  }

  /**
   * Writes the value big-endian into eight bytes from the offset.
   */
  public static void writeLong(long value, byte[] data, int offset) {
    for (int i = 7; i >= 0; i--) {
      data[offset + i] = (byte) value;
      value >>>= 8;
    }
  }
}
