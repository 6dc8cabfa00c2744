/*
 * Checks how locally saved JIRA data that points at missing items is handled. One test resolves
 * project keys to ids only within the saving transaction's connection. Another aborts a save when
 * a version has no project. The third hands dangling references to per-type handlers that report
 * them as problems. Each test builds its own in-memory Database and Transaction, so no state
 * carries between tests.
 */
package jira.client;

import java.util.Arrays;
import java.util.Collection;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.Database;
import com.almworks.items.util.SyncAttributes;
import org.junit.Assert;
import org.junit.Test;

public class ProblemRulesTest {
  /**
   * Creates a project item under the given connection; a null id leaves the project without an id,
   * which the resolver must skip.
   */
  private static void project(Database db, long connection, String key, Integer id) {
    long item = db.createItem();
    db.setValue(item, SyncAttributes.CONNECTION, connection);
    db.setValue(item, ProjectAttributes.KEY, key);
    db.setValue(item, ProjectAttributes.ID, id);
  }

  @Test
  public void projectKeysResolveToIdsOfTheSaversConnectionOnly() {
    Database db = new Database();
    long mine = db.createItem();
    long other = db.createItem();
    project(db, mine, "ABC", 10);
    project(db, other, "ABC", 20);
    project(db, mine, "NOID", null);
    // The saver's transaction is opened on `mine`, so the ABC project under `other` (id 20) must
    // not be picked up.
    LocalDataSaver saver = new LocalDataSaver(null, new Transaction(db, mine), null, null);
    // The LinkedHashSet keeps the keys in order ABC, MISSING, NOID, which fixes the order of the
    // expected [10, null].
    ProjectIdResolver resolver = new ProjectIdResolver(saver, new java.util.LinkedHashSet(Arrays.asList("ABC", "MISSING", "NOID")));
    Collection ids = (Collection) db.readBackground(resolver).waitForCompletion();
    // a key with no local project gives a null; a project with no id gives nothing
    Assert.assertEquals(Arrays.asList(10, null), ids);
  }

  @Test(expected = ClientException.class)
  public void anEntityWithoutItsProjectAbortsTheSave() {
    Database db = new Database();
    Transaction tr = new Transaction(db, db.createItem());
    Item version = tr.create(JiraDbAccess.itemTypeOf(VersionFields.VERSION_TYPE));
    LocalDataSaver saver = new LocalDataSaver(null, tr, null, null);
    // The version was created with no project attached, so the fake-version handler is expected to
    // throw ClientException.
    ProblemHandler.fakeVersionHandler.handle(saver, version);
  }

  @Test
  public void danglingReferencesFindTheirHandlerAndAreKeptAsReportedFakes() {
    Database db = new Database();
    Transaction tr = new Transaction(db, db.createItem());
    Item project = tr.findOrCreate(ProjectFields.PROJECT_TYPE, ProjectFields.PROJECT_ID, 999);
    // The project (id 999) and its version are both made locally, so collectChanges counts two
    // pending items.
    tr.findOrCreate(VersionKeys.TYPE, VersionKeys.PROJECT, project, VersionKeys.NAME, "9.9");
    Collection problems = ProblemHelper.collectChanges(tr, null).getItems();
    Assert.assertEquals(2, problems.size());
    for (Object item : problems)
      Assert.assertNotNull(LocalDataSaver.staticHandlers.get(((Item) item).getType()));
    ErrorSink errors = new ErrorSink();
    new ProblemChecker(tr, errors).check(null);
    Assert.assertEquals(2, errors.getProblems().size());
    // Once the checker has reported both items, they no longer show up as changes.
    Assert.assertTrue(ProblemHelper.collectChanges(tr, null).getItems().isEmpty());
  }
}
