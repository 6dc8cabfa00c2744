/*
 * Wraps a SOAP failure with a fixed title and a message saying that the server's remote API is
 * turned off.
 */
package jira.client;

import org.apache.soap.SOAPException;

public class RemoteApiDisabledException extends SoapCommunicationException {
  public RemoteApiDisabledException(SOAPException cause) {
    super(cause, "JIRA Remote API Is Turned Off", "This operation requires JIRA remote API, which is turned off. Please ask your JIRA administrator to turn \'Accept remote API calls\' on.");
  }
}
