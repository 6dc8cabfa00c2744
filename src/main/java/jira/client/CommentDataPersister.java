/*
 * Reads and writes one CommentData through five streamers, one per field, in the fixed order id,
 * type, body, role level, level. readFrom fills the streamers from the input and builds a new
 * comment, which becomes the current one. writeTo takes the current comment, loads its fields into
 * the streamers and writes them in the same order. The two methods must therefore stay in step
 * field by field.
 */
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;

class CommentDataPersister extends DataStreamer {
  private final LongStreamer idSerializer = new LongStreamer();
  private final IntegerStreamer typeSerializer = new IntegerStreamer();
  private final StringStreamer bodySerializer = new StringStreamer();
  private final StringStreamer roleLevelSerializer = new StringStreamer();
  private final StringStreamer levelSerializer = new StringStreamer();

  private CommentData comment;

  protected void clear() {
    this.comment = null;
  }

  protected CommentData getComment() {
    return comment;
  }

  protected CommentData getCurrentComment() {
    return getComment();
  }

  protected void readFrom(DataInput in) {
    idSerializer.readValue(in);
    typeSerializer.readValue(in);
    bodySerializer.readValue(in);
    roleLevelSerializer.readValue(in);
    levelSerializer.readValue(in);
    comment = new CommentData((Long) idSerializer.currentValue(),
      (Integer) typeSerializer.currentValue(),
      (String) bodySerializer.currentValue(),
      (String) roleLevelSerializer.currentValue(),
      (String) levelSerializer.currentValue());
  }

  protected void setComment(CommentData comment) {
    this.comment = comment;
  }

  protected void writeTo(DataOutput out) {
    CommentData comment = getCurrentComment();
    // With no current comment nothing is written; the assertion reports this only when assertions
    // are enabled.
    if (comment == null) {
      assert false : this;
      return;
    }

    // The writes below must keep the same order as the reads in readFrom, or stored comments come
    // back with their fields swapped.
    idSerializer.setValue(comment.getId());
    typeSerializer.setValue(comment.getType());
    bodySerializer.setValue(comment.getBody());
    roleLevelSerializer.setValue(comment.getRoleLevel());
    levelSerializer.setValue(comment.getLevel());

    idSerializer.writeValue(out);
    typeSerializer.writeValue(out);
    bodySerializer.writeValue(out);
    roleLevelSerializer.writeValue(out);
    levelSerializer.writeValue(out);
  }

  protected Object getValue() {
    return getCurrentComment();
  }

  protected Object getSavedValue() {
    return getComment();
  }

}
