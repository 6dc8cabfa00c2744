/*
 * Exception for faults the JIRA server reports, built either from a SOAP Fault or from an explicit
 * description, title and message.
 */
package jira.client;

import org.apache.soap.Fault;

public class JiraFaultException extends SoapFaultException2 {
  protected JiraFaultException(Fault f, ErrorCategory errorCode) {
    super(f, errorCode);
  }

  protected JiraFaultException(String description, Throwable cause, String title, String userMessage,
    ErrorCategory errorCode)
  {
    super(description, cause, title, userMessage, errorCode);
  }


}
