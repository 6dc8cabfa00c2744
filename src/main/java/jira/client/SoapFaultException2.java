/*
 * Turns a SOAP Fault from the JIRA server into the most specific exception in this package by
 * matching its fault code and text. fromFault first checks for an unknown-operation message. Then,
 * only for user-exception faults, it reads the remote exception class name and picks a validation,
 * permission, authentication or generic fault. Anything else becomes a plain SoapFaultException2
 * with GENERIC_UPDATE.
 */
package jira.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.soap.Fault;

public class SoapFaultException2 extends JiraSoapException {
  /**
   * Captures the quoted operation name; DOTALL lets the match span fault text over many lines, and
   * case is ignored.
   */
  private static final Pattern NO_SUCH_OPERATION_PATTERN =
    Pattern.compile(".*no such operation \\'([^\\s]*)\\'.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /**
   * Group 1 is the simple class name after the package prefix and group 2 is everything after its
   * colon, so "...exception.RemotePermissionException: denied" gives RemotePermissionException and
   * " denied".
   */
  private static final Pattern EXCEPTION_PATTERN =
    Pattern.compile(".*com\\.atlassian\\.jira\\.rpc\\.exception\\.(\\w+)\\:(.*)", Pattern.DOTALL);

  private static final String USER_EXCEPTION_FAULT_CODE = "soapenv:Server.userException";
  private static final String SESSION_INVALIDATED_MESSAGE = "java.lang.IllegalStateException: getAttribute: Session already invalidated";

  public SoapFaultException2(Fault fault, ErrorCategory errorCode) {
    this(fault, fault.getFaultString(), errorCode);
  }

  /**
   * The description is "soap fault: " plus the message; the user message repeats the fault code
   * and the fault string.
   */
  protected SoapFaultException2(Fault fault, String message, ErrorCategory errorCode) {
    super("soap fault: " + message,
      "JIRA SOAP Fault: " + fault.getFaultCode() + ", " + fault.getFaultString(),
      errorCode
    );
  }

  protected SoapFaultException2(String description, Throwable cause, String title, String userMessage,
    ErrorCategory errorCode)
  {
    super(description, cause, title, userMessage, errorCode);
  }

  public static SoapFaultException2 fromFault(Fault fault) {
    String faultCode = fault.getFaultCode();
    String faultString = fault.getFaultString();
    Log.debug("soap fault:");
    Log.debug(faultString);
    if (faultString != null) {
      Matcher noSuchOperationMatcher = NO_SUCH_OPERATION_PATTERN.matcher(faultString);
      // This runs before the fault code is checked, so it applies to every fault code.
      if (noSuchOperationMatcher.matches()) {
        String operationName = noSuchOperationMatcher.group(1);
        return new SoapFaultException(fault, operationName);
      }

      if (USER_EXCEPTION_FAULT_CODE.equals(faultCode)) {
        Matcher exceptionMatcher = EXCEPTION_PATTERN.matcher(faultString);
        if (exceptionMatcher.matches()) {
          String exceptionName = exceptionMatcher.group(1);
          if ("RemoteValidationException".equals(exceptionName)) {
            // The phrase checks run on lower-cased fault text, so capitals in the server message
            // do not affect them.
            if (Util.lower(faultString).indexOf("have permission to edit issues") >= 0)
              return new IssueEditDeniedException(faultString);

            // Matches ": {field=value}" text; for example, ": {priority=Bad}" gives the field
            // "priority" and the value "Bad".
            Pattern INVALID_FIELD_VALUE_PATTERN = Pattern.compile(".*\\:\\s*\\{([^\\=]+)\\=([^\\}]+)\\}.*",
              Pattern.DOTALL);
            Matcher matcher = INVALID_FIELD_VALUE_PATTERN.matcher(faultString);
            if (matcher.matches())
              return new InvalidFieldValueException(faultString, matcher.group(1), matcher.group(2));
            return new ValidationException(faultString);
          } else if ("RemotePermissionException".equals(exceptionName)) {
            if (Util.lower(faultString).indexOf("you do not have edit permission for this issue") >= 0)
              return new IssueEditDeniedException(faultString);
            else
              return new PermissionException(faultString);
          } else if ("RemoteAuthenticationException".equals(exceptionName)) {
            if (Util.lower(faultString).contains("maximum number of failed login")) {
              return new CaptchaLoginException(faultString);
            } else {
              return new RemoteAuthException(faultString);
            }
          } else if ("RemoteException".equals(exceptionName)) {
            String details = exceptionMatcher.group(2).trim();
            int causeIndex = details.indexOf("Caused by");
            // Text from "Caused by" onward is dropped only when it is not at the very start.
            if (causeIndex > 0)
              details = details.substring(0, causeIndex);
            details = details.trim();
            if(details.indexOf("validating issue") >= 0) {
              return new ValidationException(details);
            } else {
              return new JiraFaultException(details, null, "JIRA Error",
                "JIRA Error\n\nJIRA server reported error: " + details, ErrorCategory.GENERIC_UPDATE);
            }
          }
        } else if(SESSION_INVALIDATED_MESSAGE.equalsIgnoreCase(faultString)) {
          Log.warn("JIRA-8009: " + SESSION_INVALIDATED_MESSAGE);
          // Reached only when the exception pattern fails and the whole fault text equals the
          // session-invalidated message, ignoring case.
          return new RemoteAuthException("JRA-8009 problem: " + faultString);
        }
        // Unrecognized exception names under the user-exception code end up here.
        return new JiraFaultException(fault, ErrorCategory.GENERIC_UPDATE);
      }
    }
    // Also reached for a null fault string and for any other fault code.
    return new SoapFaultException2(fault, ErrorCategory.GENERIC_UPDATE);
  }
}
