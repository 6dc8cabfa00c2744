package jira.client;

import org.apache.soap.Fault;

/**
 * The server does not know the called SOAP operation.
 */
public class SoapFaultException extends SoapFaultException2 {
  public SoapFaultException(Fault fault, String operationName) {
    // invokeSoap returns null for this fault on optional calls, else throws
    // UnsupportedServerException.
    super(fault, "no such operation " + operationName, ErrorCategory.COMPATIBILITY);
  }
}
