package jira.client;

import org.apache.soap.SOAPException;

/**
 * The SOAP layer failed on a call (transport, encoding or decoding); the message keeps the SOAP
 * layer's text.
 */
public class SoapCommunicationException extends SoapCallException {
  public SoapCommunicationException(SOAPException cause) {
    // Cause "Connection refused" gives the message "Cannot communicate with JIRA server
    // (Connection refused)" and description "soap call failed: Connection refused".
    this(cause, "SOAP Communication Problem", "Cannot communicate with JIRA server (" + cause.getMessage() + ")");
  }

  public SoapCommunicationException(SOAPException cause, String title, String message) {
    super("soap call failed: " + cause.getMessage(), cause, title, message);
  }
}
