/*
 * Holds a RefDescriptor and stores it as three strings: first text, second text, and the formatted
 * node. Reading rebuilds the node with NodeParser.
 */
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;

import org.almworks.util.Log;

class PersistedRef extends PersistableValue {
  private RefDescriptor ref;

  protected void clear() {
    ref = null;
  }

  protected RefDescriptor getRef() {
    return ref;
  }

  protected RefDescriptor getRefValue() {
    return ref;
  }

  /**
   * Fields are read in the same order writeFields writes them. A missing string, a null node or a
   * parse failure leaves ref null.
   */
  protected void readFields(DataInput input) {
    ref = null;
    String firstText = DataStreams.readString(input);
    String secondText = DataStreams.readString(input);
    String nodeId = DataStreams.readString(input);
    if (firstText == null || secondText == null || nodeId == null) return;
    try {
      RefNode node = NodeParser.parse(nodeId);
      if (node == null) {
        assert false : nodeId;
        Log.warn("null node: " + nodeId);
        return;
      }
      ref = new RefData(firstText, secondText, node);
    } catch (NodeParseException e) {
      Log.debug("cannot parse " + nodeId);
    }
  }

  @Override
  protected void setRef(RefDescriptor ref) {
    this.ref = ref;
  }

  /**
   * ref must be set before writing. A null ref trips the assert and writes nothing.
   */
  protected void writeFields(DataOutput output) {
    if (ref == null) {
      assert false : this;
      return;
    }
    DataStreams.writeString(output, ref.getFirstText());
    DataStreams.writeString(output, ref.getSecondText());
    // The node is formatted with NodeFormatter so that NodeParser.parse can rebuild it in
    // readFields.
    DataStreams.writeString(output, NodeFormatter.format(ref.getNode()));
  }

  protected Object getRefSnapshot() {
    return getRefValue();
  }

  protected Object getRefState() {
    return getRef();
  }
}
