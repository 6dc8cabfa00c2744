/*
 * Checks how SoapFaultException2.fromFault turns a SOAP fault's code and fault string into a
 * specific exception class and error category. The map helper builds an Apache SOAP Fault from a
 * code and a text and passes it to fromFault. Each test then checks the exact class with
 * assertSame, so a subclass of the expected class would fail. Most cases use the user-exception
 * fault code with a remote exception class name at the front of the message.
 */
package jira.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.apache.soap.Fault;
import org.junit.Test;

/**
 * How SOAP faults of the JIRA service become the connector's exceptions (SoapFaultException2.fromFault).
 */
public class FaultRulesTest {
  /**
   * Fault code that most of the mapped faults use; the tests pair it with different message
   * prefixes.
   */
  private static final String USER = "soapenv:Server.userException";
  /**
   * Package prefix joined to an exception's simple name and a colon to start the fault string, as
   * in RPC + "RemoteException: boom".
   */
  private static final String RPC = "com.atlassian.jira.rpc.exception.";

  /**
   * Only the code and the fault string are set on the Fault, so the mapping is checked from those
   * two values alone.
   */
  private static SoapFaultException2 map(String code, String text) {
    Fault fault = new Fault();
    fault.setFaultCode(code);
    fault.setFaultString(text);
    return SoapFaultException2.fromFault(fault);
  }

  @Test
  public void unknownOperationIsCompatibilityProblemWhateverTheCode() {
    // The unknown-operation message gives the compatibility category even under the client fault
    // code, so here the message decides regardless of the code.
    SoapFaultException2 e = map("soapenv:Client", "No such operation 'getProjectsNoSchemes'");
    assertSame(SoapFaultException.class, e.getClass());
    assertEquals(ErrorCategory.COMPATIBILITY, e.getErrorCode());
    // A generic remote exception under the plain server code, not the user-exception code, stays
    // the base SoapFaultException2 class.
    assertSame(SoapFaultException2.class, map("soapenv:Server", RPC + "RemoteException: boom").getClass());
  }

  @Test
  public void validationAndPermissionFaults() {
    // Permission wording inside a validation exception maps to the edit-denied class, not to the
    // field-validation class.
    assertSame(IssueEditDeniedException.class,
      map(USER, RPC + "RemoteValidationException: You do not have permission to edit issues in this project").getClass());
    SoapFaultException2 field = map(USER, RPC + "RemoteValidationException: Fields not valid: {duedate=bad date}");
    assertSame(InvalidFieldValueException.class, field.getClass());
    assertEquals(ErrorCategory.INVALID_DATA, field.getErrorCode());
    // The field and the reason come from inside the braces: {duedate=bad date} gives field duedate
    // and text bad date.
    assertEquals("Invalid value for field duedate: bad date", field.getLongMessage());
    assertSame(IssueEditDeniedException.class,
      map(USER, RPC + "RemotePermissionException: You do not have edit permission for this issue").getClass());
    // A permission exception without the edit wording falls back to the general
    // PermissionException with the access-denied category.
    SoapFaultException2 denied = map(USER, RPC + "RemotePermissionException: no browse permission");
    assertSame(PermissionException.class, denied.getClass());
    assertEquals(ErrorCategory.ACCESS_DENIED, denied.getErrorCode());
  }

  @Test
  public void authenticationAndGenericFaults() {
    assertSame(CaptchaLoginException.class,
      map(USER, RPC + "RemoteAuthenticationException: Maximum number of failed login attempts reached").getClass());
    assertSame(RemoteAuthException.class, map(USER, RPC + "RemoteAuthenticationException: bad password").getClass());
    // An invalidated-session IllegalStateException has no remote exception prefix, yet it is still
    // mapped to an authentication failure.
    SoapFaultException2 invalid = map(USER, "java.lang.IllegalStateException: getAttribute: Session already invalidated");
    assertSame(RemoteAuthException.class, invalid.getClass());
    SoapFaultException2 validating = map(USER, RPC + "RemoteException: Error occurred when validating issue Caused by: x");
    assertSame(ValidationException.class, validating.getClass());
    // The description ends before "Caused by" and keeps only the text after the exception prefix.
    assertEquals("Error occurred when validating issue", validating.getDescription());
    SoapFaultException2 other = map(USER, RPC + "RemoteException: database down\nCaused by: y");
    assertEquals(ErrorCategory.GENERIC_UPDATE, other.getErrorCode());
    // A newline before "Caused by" also ends the description, which leaves database down.
    assertEquals("database down", other.getDescription());
  }
}
