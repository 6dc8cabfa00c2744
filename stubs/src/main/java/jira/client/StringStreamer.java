// Stand-in for the host application's streamer of a String value.
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StringStreamer extends ValueStreamer {
  protected Object read(DataInput in) throws IOException {
    return in.readUTF();
  }

  protected void write(DataOutput out, Object value) throws IOException {
    out.writeUTF((String) value);
  }
}
