package jira.client;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.Database;
import org.junit.Test;

import static org.junit.Assert.*;

public class FieldsMergeJobsTest extends StandinJobs {
  /** A field unchecked in the dialog leaves the editor; checked again, it is back with its value. */
  @Test
  public void hiddenFieldLeavesTheEditorAndComesBack() throws Exception {
    // Customer is unchecked, then edited (refused) and Story Points edited, then the edit is
    // discarded. Customer is checked again, set to BigCo and committed.
    String out = run("admin", "admin", "sync", "action Jira.Fields.EditFields DEMO-1", "dialog", "check Customer off",
      "dialog ok", "action Edit.EditArtifact DEMO-1", "edit customer", "edit story_points", "action Edit.Discard",
      "action Jira.Fields.EditFields DEMO-1", "dialog", "check Customer on", "dialog ok",
      "action Edit.EditArtifact DEMO-1", "edit customer", "edit customer BigCo", "action Edit.Commit", "local DEMO-1");
    // the kinds the connection knows are offered, by name
    assertTrue(out, out.contains("  [x] Customer\n  [x] Story Points\n  [x] Tags\n  [x] Target Date\n"));
    // Once unchecked, Customer is shown unchecked in the dialog the next time it opens.
    assertTrue(out, out.contains("  [ ] Customer\n"));
    assertTrue(out, out.contains("edit customer: no field customer in the editor"));
    assertTrue(out, out.contains("story_points = 3.0"));
    assertTrue(out, out.contains("customer = ACME"));
    // In the local dump the attribute is named kind:name@field id, and it holds the committed
    // value.
    assertTrue(out, out.contains("jira:text:Customer@customfield_10000 = BigCo"));
  }

  /**
   * The merge opens only for an issue in conflict; it marks where local and server differ, and
   * taking the local value leaves it as a local change over the server's version.
   */
  @Test
  public void mergeTakesTheChosenValueOverTheServerVersion() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(bytes, true, "UTF-8");
    ExampleHost host = ExampleHost.connect(server.getBaseUrl(), "admin", "admin", out);
    // Merge is tried before any conflict exists, so "disabled" is expected. The underscore in the
    // command stands for a space, as the later "Local text" asserts show.
    String[] edit = {"sync", "action Edit.Merge DEMO-2", "action Edit.EditArtifact DEMO-2", "edit summary Local_text",
      "action Edit.Commit"};
    for (String command : edit)
      host.run(command);
    JiraConnection connection = host.getConnection();
    Database db = connection.getDatabase();
    long item = LocalCommands.findIssue(connection, "DEMO-2");
    // what the upload's check leaves: the server's values beside the item, over the base it replaced
    Long base = db.getValue(item, ItemSnapshot.SERVER_VERSION);
    // The server version starts as a copy of the base, with only the summary changed. It points
    // back to the old base, and the item then points to it.
    long serverVersion = db.createItem();
    for (Map.Entry<DBAttribute, Object> e : db.reader().getValues(base).entrySet())
      db.setValue(serverVersion, e.getKey(), e.getValue());
    db.setValue(serverVersion, IssueAttributes.SUMMARY, "Server text");
    db.setValue(serverVersion, ItemSnapshot.SERVER_VERSION, base);
    db.setValue(item, ItemSnapshot.SERVER_VERSION, serverVersion);
    // Only an item in CONFLICT can open the merge editor.
    db.setValue(item, SyncState.ATTRIBUTE, SyncState.CONFLICT);
    // Priority has equal values on all sides, so choosing it is refused. Summary is still
    // unresolved, so this commit must change nothing.
    String[] unresolved = {"action Edit.Merge DEMO-2", "merge", "merge priority local", "action Edit.Commit"};
    for (String command : unresolved)
      host.run(command);
    // an unresolved conflict commits nothing
    assertEquals(SyncState.CONFLICT, db.getValue(item, SyncState.ATTRIBUTE));
    String[] resolved = {"action Edit.Merge DEMO-2", "merge summary local", "action Edit.Commit"};
    for (String command : resolved)
      host.run(command);
    String text = bytes.toString("UTF-8");
    assertTrue(text, text.contains("Edit.Merge: disabled"));
    assertTrue(text, text.contains("Edit.Merge: opened editor \"Merge\""));
    assertTrue(text, text.contains("summary: local \"Local text\", server \"Server text\", base \"Write the release notes\", CONFLICT\n"));
    assertTrue(text, text.contains("priority: local \"Critical\", server \"Critical\", base \"Critical\"\n"));
    assertTrue(text, text.contains("merge: priority is not in conflict"));
    assertEquals("Local text", db.getValue(item, IssueAttributes.SUMMARY));
    assertEquals(SyncState.EDITED, db.getValue(item, SyncState.ATTRIBUTE));
    // After a resolved merge the item keeps the server version as its base, with the local value
    // as an edit over it.
    assertEquals(Long.valueOf(serverVersion), db.getValue(item, ItemSnapshot.SERVER_VERSION));
    // The old base is unlinked from the server version once the merge is committed.
    assertNull(db.getValue(serverVersion, ItemSnapshot.SERVER_VERSION));
  }
}
