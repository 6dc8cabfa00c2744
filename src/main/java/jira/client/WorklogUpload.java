/*
 * Adds, updates or deletes one work log entry on an issue. executeRequest builds a WorklogKeys
 * request for add and update, picks the base method name and its arguments, then appends a suffix
 * and an optional argument that set how the remaining estimate is handled. For example, an add
 * with no estimate and auto-adjust on calls addWorklogAndAutoAdjustRemainingEstimate.
 * prepareRequest clears the arguments and method name so that a repeated run does not add them
 * twice. A WorklogKeys reply is kept, and getWorklogId reads it.
 */
package jira.client;

import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;

public class WorklogUpload extends SoapCallTemplate {
  private final String issueKey;
  private final Integer worklogId;
  private final Date startDate;
  private final Long timeSpentMs;
  private final Long remainingEstimateMs;
  private final boolean autoAdjustEstimate;
  private final String comment;
  private final VisibilityLevel visibility;

  /**
   * Any action value other than these three leaves methodName null in chooseMethod.
   */
  public static final int ACTION_ADD = 0;
  public static final int ACTION_UPDATE = 1;
  public static final int ACTION_DELETE = 2;

  private final int action;
  /**
   * Filled first by chooseMethod, then by applyRemainingEstimate, and cleared by prepareRequest.
   */
  private final List arguments = Collections15.arrayList();

  private String methodName;
  private WorklogKeys request;
  private WorklogKeys response;

  public WorklogUpload(AuthContext authContext, AuthRequest context, AuthException authException,
    String issueKey, Integer worklogId, Date startDate, Long timeSpentMs, Long remainingEstimateMs,
    boolean autoAdjustEstimate, String comment, VisibilityLevel visibility, int action)
  {
    super(authContext, context, authException);
    this.issueKey = issueKey;
    this.worklogId = worklogId;
    this.startDate = startDate;
    this.timeSpentMs = timeSpentMs;
    this.remainingEstimateMs = remainingEstimateMs;
    this.comment = comment;
    this.visibility = visibility;
    this.action = action;
    this.autoAdjustEstimate = autoAdjustEstimate;
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  protected void executeRequest() {
    try {
      // The order matters: chooseMethod adds the built request as an argument, and
      // applyRemainingEstimate appends a suffix and the last argument to what chooseMethod set.
      buildRequest();
      chooseMethod();
      assert methodName != null;
      applyRemainingEstimate();
      Log.debug("calling " + methodName + " " + arguments);
      throttleCalls();
      Object result = callSoapRequired(methodName, Object.class, arguments.toArray());
      // Only a WorklogKeys reply is kept; any other reply leaves response unchanged.
      if (result instanceof WorklogKeys) {
        response = (WorklogKeys) result;
      }
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }

  private void buildRequest() {
    // A delete sends only the id, so no request object is built for it.
    if (action == ACTION_ADD || action == ACTION_UPDATE) {
      request = new WorklogKeys();
      addWorklogId();
      addStartDate();
      addTimeSpent();
      addComment();
      addVisibility();
    }
  }

  private void addWorklogId() {
    if (action == ACTION_UPDATE) {
      if (worklogId == null)
        throw new MissingVisibilityException("work log change", "work log ID");
      request.set(WorklogKeys.worklogId, worklogId.toString());
    }
  }

  private void addStartDate() {
    if (startDate == null)
      throw new MissingVisibilityException("work log", "start date");
    request.set(WorklogKeys.startDate, startDate);
  }

  private void addTimeSpent() {
    // A missing duration, or one under a minute, is rejected.
    if (timeSpentMs == null || timeSpentMs < 60 * 1000L)
      throw new MoveFailedException("no ms set for worklog [" + timeSpentMs + "]",
        "Connector Error",
        "Connector Error\n" +
        "\n" +
        "Duration wasn't set on issue upload or was incorrect [" + timeSpentMs + "]",
        ErrorCategory.INVALID_DATA);

    // Truncates to whole minutes: 150000 ms gives 2 minutes, sent as 120 seconds and "2m", and the
    // remaining 30 seconds are dropped.
    long minutes = timeSpentMs / (60 * 1000L);
    assert minutes > 0;
    request.set(WorklogKeys.timeSpentSeconds, minutes * 60L);
    request.set(WorklogKeys.timeSpent, minutes + "m");
  }

  private void addComment() {
    if (comment != null) {
      request.set(WorklogKeys.worklogComment, comment);
    }
  }

  private void addVisibility() {
    if (visibility != null) {
      // A role level is sent by its id; a group level is sent by its name.
      if (visibility.roleLevel)
        request.set(WorklogKeys.worklogRoleLevelId, visibility.requireValue(IssueKeyGroup.idKey, "work log"));
      else
        request.set(WorklogKeys.worklogGroupLevel, visibility.requireValue(IssueKeyGroup.nameKey, "work log"));
    }
  }

  private void chooseMethod() {
    if (action == ACTION_ADD) {
      if (issueKey == null)
        throw new MissingVisibilityException("new work log", "issue key");
      arguments.add(issueKey);
      arguments.add(request);
      methodName = "addWorklog";
    } else if (action == ACTION_UPDATE) {
      // An update passes only the request, because the worklog id is already inside it from
      // addWorklogId.
      arguments.add(request);
      methodName = "updateWorklog";
    } else if (action == ACTION_DELETE) {
      if (worklogId == null)
        throw new MissingVisibilityException("work log removal", "work log ID");
      arguments.add(worklogId.toString());
      methodName = "deleteWorklog";
    }
  }

  private void applyRemainingEstimate() {
    // With no new estimate, the suffix alone selects auto-adjust or retain, and no argument is
    // added.
    if (remainingEstimateMs == null) {
      if (autoAdjustEstimate)
        methodName += "AndAutoAdjustRemainingEstimate";
      else
        methodName += "AndRetainRemainingEstimate";
    } else {
      // The remaining estimate is truncated to minutes and sent as the last argument: 5400000 ms
      // becomes "90m", and 90000 ms becomes "1m".
      methodName += "WithNewRemainingEstimate";
      if (remainingEstimateMs < 0)
        throw new MoveFailedException("invalid remaining time " + remainingEstimateMs,
          "Cannot upload change to the issue's work log",
          "Cannot upload change to the issue's work log: invalid remaining time " + remainingEstimateMs,
          ErrorCategory.INVALID_DATA);
      arguments.add(String.valueOf(remainingEstimateMs / 60000L) + "m");
    }
  }

  @Override
  protected void prepareRequest() {
    // Resets state so that a repeated run starts with no arguments and no method name.
    arguments.clear();
    methodName = null;
  }

  public Integer getWorklogId() {
    try {
      // Returns null when there is no reply. A null or non-numeric id also gives null, because
      // parseInt throws NumberFormatException on both.
      return response == null ? null : Integer.parseInt(response.get(WorklogKeys.worklogId));
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
