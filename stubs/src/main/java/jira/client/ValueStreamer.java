// Stand-in for the host application's streamers of single values: a value is written as a presence flag followed by the value; stream failures become runtime errors.
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class ValueStreamer {
  private Object value;

  public Object currentValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public void readValue(DataInput in) {
    try {
      value = in.readBoolean() ? read(in) : null;
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public void writeValue(DataOutput out) {
    try {
      out.writeBoolean(value != null);
      if (value != null)
        write(out, value);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  protected abstract Object read(DataInput in) throws IOException;

  protected abstract void write(DataOutput out, Object value) throws IOException;
}
