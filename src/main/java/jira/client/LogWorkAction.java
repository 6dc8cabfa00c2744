/*
 * Builds a Log Work form whose start field defaults to the current time in the same pattern it is
 * later parsed with. The returned Change reads and checks the fields only when it is written, so
 * bad input fails there as CantPerform rather than while the form is built. A valid entry becomes
 * a new work log item linked to the issue and marked NEW, and the issue is flagged as locally
 * changed.
 */
package jira.client;

import com.almworks.items.api.DBReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Log Work: a new local work log of the issue (start, time spent in minutes, comment), which the
 * upload's work log rule sends.
 */
class LogWorkAction extends IssueFormAction {
  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

  LogWorkAction() {
    super("Log Work", "jira.logWork");
  }

  protected Change ask(DBReader reader, long issue, List<Long> selected, JPanel form) {
    // Prefilling with the parse pattern means an untouched field parses back without error.
    final JTextComponent started = text(form, "Started", new SimpleDateFormat(DATE_FORMAT).format(new Date()), false);
    final JTextComponent spent = text(form, "Time spent (minutes)", "", false);
    final JTextComponent comment = text(form, "Comment", "", true);
    return new Change() {
      public void write(Item issue) {
        Date start;
        int minutes;
        try {
          start = new SimpleDateFormat(DATE_FORMAT).parse(started.getText().trim());
          // Both fields are parsed in one try block, so a bad start is reported even when the
          // minutes are also bad.
          minutes = Integer.parseInt(spent.getText().trim());
        } catch (ParseException e) {
          throw new CantPerform("start is not " + DATE_FORMAT);
        } catch (NumberFormatException e) {
          throw new CantPerform("time spent is not a number of minutes");
        }
        // A parsed zero or negative count such as "0" or "-5" is refused here instead of by the
        // parse.
        if (minutes <= 0)
          throw new CantPerform("no time spent");
        String text = comment.getText().trim();
        Item worklog = issue.getTransaction().create(WorklogFields.DB_TYPE);
        worklog.setValue(WorklogFields.ISSUE, issue.getId());
        worklog.setValue(WorklogFields.STARTED, start);
        // The value is stored as seconds: 90 minutes give 5400.
        worklog.setValue(WorklogFields.TIME_SPENT, minutes * 60);
        // A blank comment is stored as null, not as an empty string.
        worklog.setValue(WorklogFields.COMMENT, text.length() > 0 ? text : null);
        worklog.setValue(SyncState.ATTRIBUTE, SyncState.NEW);
        issue.markLocalChange();
      }
    };
  }
}
