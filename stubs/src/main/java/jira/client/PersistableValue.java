// Stand-in for the host application's value that persists itself in its settings as a data stream.
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;

public abstract class PersistableValue {
  protected abstract void clear();

  protected abstract void readFields(DataInput input);

  protected abstract void writeFields(DataOutput output);

  protected abstract void setRef(RefDescriptor ref);

  public void store(DataOutput output) {
    writeFields(output);
  }

  public void restore(DataInput input) {
    clear();
    readFields(input);
  }
}
