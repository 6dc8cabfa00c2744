// Stand-in for the host application's exception for stored data that cannot be read back.
package jira.client;

public class CorruptedDataException extends RuntimeException {
  public CorruptedDataException() {
  }

  public CorruptedDataException(String message) {
    super(message);
  }
}
