// Stand-in for the host application's data stream helpers: strings are written with a null marker.
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.almworks.util.Failure;

public class DataStreams {
  private DataStreams() {
  }

  public static void writeString(DataOutput output, String value) {
    try {
      output.writeBoolean(value != null);
      if (value != null)
        output.writeUTF(value);
    } catch (IOException e) {
      throw new Failure(e);
    }
  }

  /**
   * The string written by writeString, or null for a null one or at the end of the stream.
   */
  public static String readString(DataInput input) {
    try {
      return input.readBoolean() ? input.readUTF() : null;
    } catch (IOException e) {
      return null;
    }
  }
}
