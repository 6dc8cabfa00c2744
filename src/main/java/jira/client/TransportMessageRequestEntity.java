/*
 * Adapts a SOAP TransportMessage to an HttpClient RequestEntity so that the message can be posted
 * as an HTTP request body. The length, content type and body all come from the message itself.
 */
package jira.client;

import java.io.OutputStream;

import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.soap.transport.TransportMessage;

public class TransportMessageRequestEntity implements RequestEntity {
  private final TransportMessage message;

  public TransportMessageRequestEntity(TransportMessage message) {
    this.message = message;
  }

  /**
   * Reporting the entity as repeatable lets HttpClient resend it by calling writeRequest again.
   */
  public boolean isRepeatable() {
    return true;
  }

  public void writeRequest(OutputStream out) throws java.io.IOException {
    message.writeTo(out);
  }

  public long getContentLength() {
    return message.getContentLength();
  }

  public String getContentType() {
    String s = message.getContentType();
    assert s != null;
    return s;
  }
}
