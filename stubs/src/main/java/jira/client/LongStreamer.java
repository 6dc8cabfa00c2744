// Stand-in for the host application's streamer of a Long value.
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LongStreamer extends ValueStreamer {
  protected Object read(DataInput in) throws IOException {
    return in.readLong();
  }

  protected void write(DataOutput out, Object value) throws IOException {
    out.writeLong(((Number) value).longValue());
  }
}
