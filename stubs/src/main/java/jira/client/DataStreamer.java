// Stand-in for the host application's persister of one value in a data stream: readFrom and writeTo stream the value, getValue is the current one and getSavedValue the one last saved.
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;

public abstract class DataStreamer {
  protected abstract void clear();

  protected abstract void readFrom(DataInput in);

  protected abstract void writeTo(DataOutput out);

  protected abstract Object getValue();

  protected abstract Object getSavedValue();
}
