// Part of the example host (the start): the commands of the jobs that change issues, printing what the connector returns.
package jira.client;

import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Fields are given as name=value words, name being an IssueField constant (summary, priorityId, due,
 * versionIds, ...) or a custom field id; '_' stands for a space, ',' separates list values, dates are
 * yyyy-MM-dd. Visibility is group=NAME or role=NAME:ID. Estimate modes: auto, leave, new=MINUTES.
 *   create FIELDS | createsoap FIELDS | subtask PARENT FIELDS | update KEY FIELDS |
 *   transitions KEY | transition KEY ACTION FIELDS | comment KEY TEXT [VIS] | editcomment KEY ID TEXT [VIS] |
 *   worklog KEY START MINUTES MODE [TEXT [VIS]] | editworklog KEY ID START MINUTES MODE [TEXT [VIS]] |
 *   deleteworklog KEY ID MODE | worklogperms KEY | show KEY
 * Every change prints the issue loaded back by key.
 */
class ChangeCommands {
  /**
   * Runs the command if it is one of these jobs; false when it is not.
   */
  static boolean run(JiraFacade facade, String[] words, ComponentContext cc, PrintStream out) {
    String command = words[0];
    Draft draft = new Draft(words, out);
    String key = words.length > 1 ? words[1] : null;
    if (command.equals("create")) {
      facade.createIssue(null, cc, draft);
      key = draft.key;
    } else if (command.equals("createsoap")) {
      facade.createIssueSoap(null, cc, draft);
      key = draft.key;
    } else if (command.equals("subtask")) {
      IssueData parent = load(facade, key, cc);
      facade.createSubTask(key, ((Integer) parent.getValue(IssueField.keyId)).intValue(), null, cc, draft);
      key = draft.key;
    } else if (command.equals("update")) {
      facade.updateIssue(key, null, cc, draft);
    } else if (command.equals("transitions")) {
      List transitions = facade.loadWorkflowActions(key, null, cc);
      for (Iterator it = transitions.iterator(); it.hasNext();) {
        IssuePage2 transition = (IssuePage2) it.next();
        out.println("transition " + transition.getCount() + " " + transition.getQuery() + " " + transition.getItems());
      }
      return true;
    } else if (command.equals("transition")) {
      facade.applyWorkflowAction(key, Integer.parseInt(words[2]), null, cc, draft);
    } else if (command.equals("comment")) {
      facade.addComment(key, text(words, 2), visibility(words, 3), null, cc);
    } else if (command.equals("editcomment")) {
      facade.editComment(Integer.parseInt(words[2]), text(words, 3), visibility(words, 4), null, cc);
    } else if (command.equals("worklog")) {
      Integer id = facade.addWorkLog(key, date(words[2]), minutes(words[3]), estimate(words[4]), words[4].equals("auto"),
        text(words, 5), visibility(words, 6), null, cc);
      out.println("worklog " + id);
    } else if (command.equals("editworklog")) {
      facade.editWorkLog(Integer.parseInt(words[2]), date(words[3]), minutes(words[4]), estimate(words[5]),
        words[5].equals("auto"), text(words, 6), visibility(words, 7), null, cc);
    } else if (command.equals("deleteworklog")) {
      facade.deleteWorkLog(Integer.parseInt(words[2]), estimate(words[3]), words[3].equals("auto"), null, cc);
    } else if (command.equals("worklogperms")) {
      QueryOptions worklogs = facade.loadWorklogs(key, null, cc);
      for (Iterator it = worklogs.getItems().iterator(); it.hasNext();)
        out.println("worklog " + it.next());
      out.println("create " + worklogs.getVisible() + " editOwn " + worklogs.getSortable() + " editOthers "
        + worklogs.getFilterable() + " deleteOwn " + worklogs.getEditable() + " deleteOthers " + worklogs.getRequired());
      return true;
    } else if (!command.equals("show")) {
      return false;
    }
    if (key != null)
      show(load(facade, key, cc), out);
    return true;
  }

  /**
   * Loads the issue by key with its details, as the connector reloads an issue.
   */
  static IssueData load(JiraFacade facade, String key, ComponentContext cc) {
    IssueCollector collector = new IssueCollector();
    facade.loadIssueDetails(Collections15.arrayList(Collections.singletonList(key)), collector, new KeySink() {
      public void addKey(String missing) {
      }
    }, null, cc);
    for (Iterator it = collector.getIssues().iterator(); it.hasNext();) {
      Object o = it.next();
      if (o instanceof IssueData && key.equals(((IssueData) o).getValue(IssueField.key)))
        return (IssueData) o;
    }
    throw new IllegalArgumentException("no issue " + key);
  }

  private static void show(IssueData issue, PrintStream out) {
    Date due = (Date) issue.getValue(IssueField.due);
    out.println("issue " + issue.getValue(IssueField.key) + " '" + issue.getValue(IssueField.summary) + "' "
      + issue.getValue(IssueField.type) + " parent " + issue.getValue(IssueField.parent) + " status "
      + issue.getValue(IssueField.status) + " resolution " + issue.getValue(IssueField.resolution) + " priority "
      + issue.getValue(IssueField.priority) + " due " + (due == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(due)));
    out.println("  versions " + issue.getValue(IssueField.versions) + " fixVersions " + issue.getValue(IssueField.fixedVersions)
      + " components " + issue.getValue(IssueField.components) + " spent " + issue.getValue(IssueField.timeSpent)
      + " remaining " + issue.getValue(IssueField.estimate));
    List values = (List) issue.getValue(IssueField.customFieldValues);
    for (int i = 0; values != null && i < values.size(); i++) {
      CustomFieldValue value = (CustomFieldValue) values.get(i);
      out.println("  " + value.getId() + " " + value.getValues());
    }
    List comments = (List) issue.getValue(IssueField.comments);
    for (int i = 0; comments != null && i < comments.size(); i++) {
      Comment comment = (Comment) comments.get(i);
      out.println("  comment " + comment.getId() + " '" + comment.getBody() + "' by " + comment.getAuthor() + " group "
        + comment.getGroupLevel() + " role " + comment.getRoleLevel());
    }
  }

  private static String text(String[] words, int index) {
    return words.length > index ? words[index].replace('_', ' ') : null;
  }

  private static VisibilityLevel visibility(String[] words, int index) {
    if (words.length <= index)
      return null;
    String[] level = words[index].substring(words[index].indexOf('=') + 1).split(":");
    return VisibilityLevel.create(words[index].startsWith("role="), level[0], level.length > 1 ? level[1] : null);
  }

  private static long minutes(String word) {
    return Long.parseLong(word) * 60000L;
  }

  /**
   * new=MINUTES gives the new remaining estimate; auto and leave give none.
   */
  private static Long estimate(String mode) {
    return mode.startsWith("new=") ? Long.valueOf(minutes(mode.substring(4))) : null;
  }

  private static Date date(String word) {
    try {
      return new SimpleDateFormat("yyyy-MM-dd").parse(word);
    } catch (ParseException e) {
      throw new IllegalArgumentException(word);
    }
  }

  /**
   * The values a user would enter: fills every field the connector offers that a name=value word gives,
   * and prints what comes back.
   */
  private static class Draft implements IssueLoadListener {
    private final String[] words;
    private final PrintStream out;
    String key;

    Draft(String[] words, PrintStream out) {
      this.words = words;
      this.out = out;
    }

    public void onEvent(IssueFields fields) {
      fields.setDateFormat(null);
      for (int i = 1; i < words.length; i++) {
        int eq = words[i].indexOf('=');
        if (eq <= 0)
          continue;
        String name = words[i].substring(0, eq);
        String value = words[i].substring(eq + 1).replace('_', ' ');
        List values = value.length() == 0 ? Collections.emptyList() : Arrays.asList(value.split(","));
        if (name.startsWith(FieldKeyUtil.CUSTOM_FIELD_PREFIX)) {
          fields.matchesList(name, values);
          continue;
        }
        IssueField field = field(name);
        if (!fields.getRequiredKeys().contains(field))
          continue;
        Class type = field.getValueClass();
        if (type == List.class) {
          List ids = Collections15.arrayList();
          for (Iterator it = values.iterator(); it.hasNext();)
            ids.add(Integer.valueOf((String) it.next()));
          fields.setListField(field, ids);
        } else if (type == Integer.class) {
          fields.setField(field, value.length() == 0 ? null : Integer.valueOf(value));
        } else if (type == Date.class) {
          fields.setField(field, value.length() == 0 ? null : date(value));
        } else {
          fields.setField(field, value.length() == 0 ? null : value);
        }
      }
    }

    public void onChange(String issueKey, IssueData data) {
      key = issueKey;
      out.println("changed " + issueKey);
    }

    public void onUpdate(AuthException e) {
      out.println("failed: " + e.getFullMessage().replace('\n', ' '));
    }

    private static IssueField field(String name) {
      try {
        return (IssueField) IssueField.class.getField(name).get(null);
      } catch (Exception e) {
        throw new IllegalArgumentException("no field " + name);
      }
    }
  }
}
