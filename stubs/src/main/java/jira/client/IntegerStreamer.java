// Stand-in for the host application's streamer of an Integer value.
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class IntegerStreamer extends ValueStreamer {
  protected Object read(DataInput in) throws IOException {
    return in.readInt();
  }

  protected void write(DataOutput out, Object value) throws IOException {
    out.writeInt(((Number) value).intValue());
  }
}
