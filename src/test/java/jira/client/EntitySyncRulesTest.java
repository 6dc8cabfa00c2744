/*
 * Checks how entity loaders write server lists into the database within a transaction. A new load
 * marks entries it no longer lists as removed, while sections loaded together in one transaction
 * add up. Versions are scoped to a project, and labels create value items. The test also covers a
 * date-format system property that names a locale, and a converter that cuts dates to whole
 * seconds.
 */
package jira.client;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import com.almworks.items.api.Database;
import org.junit.Test;

import static org.junit.Assert.*;

public class EntitySyncRulesTest {
  /**
   * Builds a plain config row with only an id and a name, as the loaders read them.
   */
  private static ConfigBase row(String id, String name) {
    ConfigBase row = new ConfigBase();
    row.setValue(CommonFieldKeys.idKey, id);
    row.setValue(CommonFieldKeys.nameKey, name);
    return row;
  }

  @Test
  public void reloadReplacesEntitiesAndSkipsBadIds() {
    Database db = new Database();
    Transaction tr = new Transaction(db, db.createItem());
    // The id "x" is not a number and is skipped, which is why only two items are expected
    // afterwards.
    EntityLoader.priorityLoader.load(tr, "s", Arrays.asList(row("1", "Major"), row("2", "Minor"), row("x", "Bad")));
    Item major = tr.find(Status.DB_TYPE, Status.ID, 1);
    Item minor = tr.find(Status.DB_TYPE, Status.ID, 2);
    assertEquals("Major", major.getValue(Status.NAME));
    assertEquals(2, tr.getAll(Status.DB_TYPE).getItems().size());

    // A reload without "Minor" keeps the item but marks it removed; a null name keeps the stored one.
    EntityLoader.priorityLoader.load(tr, "s", Arrays.asList(row("1", null)));
    assertEquals("Major", major.getValue(Status.NAME));
    assertNull(major.getValue(Transaction.REMOVED));
    assertEquals(Boolean.TRUE, minor.getValue(Transaction.REMOVED));
  }

  /**
   * Builds a custom-field row with only its id set.
   */
  private static ConfigBase field(String id) {
    ConfigBase row = new CustomFieldTypes();
    row.set(CustomFieldTypes.idKey, id);
    return row;
  }

  @Test
  public void customFieldSectionsOfOneLoadAddUpAndANewLoadReplaces() {
    Database db = new Database();
    Transaction tr = new Transaction(db, db.createItem());
    // Two sections loaded in one transaction must both keep customfield_1 and customfield_2,
    // because a later section does not remove what an earlier one loaded.
    EntityLoader.fieldLoader.load(tr, "soap", Arrays.asList(field("customfield_1"), field("customfield_2")));
    EntityLoader.fieldLoader.load(tr, "navigator", Arrays.asList(field("customfield_2")));
    for (Item item : tr.getAll(CustomField.DB_TYPE).getItems())
      assertNull(item.getValue(Transaction.REMOVED));

    // A new transaction on the same connection item starts a new load. Its soap section lists only
    // customfield_2, so customfield_1 is marked removed.
    Transaction next = new Transaction(db, tr.getConnectionItem());
    EntityLoader.fieldLoader.load(next, "soap", Arrays.asList(field("customfield_2")));
    assertEquals(Boolean.TRUE, next.find(CustomField.DB_TYPE, CustomField.ID, "customfield_1").getValue(Transaction.REMOVED));
  }

  @Test
  public void labelsLandOnAFieldWithoutType() {
    Database db = new Database();
    Transaction tr = new Transaction(db, db.createItem());
    // The label map assigns "security" to customfield_3, whose field row has no type, and the
    // label must still become a value item.
    EntityLoader.fieldLoader.load(tr, "soap", Arrays.asList(field("customfield_3")));
    ConfigBase labels = new ConfigBase();
    labels.setValue(LabelKeys.labelMap, java.util.Collections.singletonMap("customfield_3", Arrays.asList("security")));
    EntityLoader.labelLoader.load(tr, "labels", Arrays.asList(labels));
    assertNotNull(tr.find(JiraDbAccess.itemTypeOf(ValueKeys.type), JiraDbAccess.attributeOf(FieldKeys2.LABEL), "security"));
  }

  @Test
  public void versionsAreReplacedPerProjectOnly() {
    Database db = new Database();
    Transaction tr = new Transaction(db, db.createItem());
    // The same version id 10 under projects "A" and "B" must give two separate items with their
    // own names.
    EntityLoader.versionLoader.load(tr, "A", Arrays.asList(row("10", "1.0")));
    EntityLoader.versionLoader.load(tr, "B", Arrays.asList(row("10", "2.0")));
    Item a = tr.find(Project.DB_TYPE, Project.KEY, "A");
    Item b = tr.find(Project.DB_TYPE, Project.KEY, "B");
    Item va = tr.getOrCreateChild(Version.DB_TYPE, Version.PROJECT, a, Version.ID, 10);
    Item vb = tr.getOrCreateChild(Version.DB_TYPE, Version.PROJECT, b, Version.ID, 10);
    assertEquals("1.0", va.getValue(Version.NAME));
    assertEquals("2.0", vb.getValue(Version.NAME));

    // An empty list for "A" removes only A's versions, leaving B's version untouched.
    EntityLoader.versionLoader.load(tr, "A", Arrays.<ConfigBase>asList());
    assertEquals(Boolean.TRUE, va.getValue(Transaction.REMOVED));
    assertNull(vb.getValue(Transaction.REMOVED));
  }

  @Test
  public void dateFormatPropertyMayNameLocale() {
    // The property value is a pattern and a locale joined by a comma. The German month name shows
    // that the locale was applied.
    System.setProperty("jira.format.date.default", "dd.MM.yyyy,de");
    try {
      SimpleDateFormat format = (SimpleDateFormat) DateFormats2.resolveFormat(null, false, true, null);
      assertEquals("dd.MM.yyyy", format.toPattern());
      assertEquals("Januar", format.getDateFormatSymbols().getMonths()[0]);
    } finally {
      // The property is cleared even if an assertion fails, so other tests never see it.
      System.clearProperty("jira.format.date.default");
    }
  }

  @Test
  public void secondsPrecisionDropsMillisOfPositiveTimesOnly() {
    // 1500 ms becomes 1000. A negative time such as -1500 passes through unchanged, and null stays
    // null.
    assertEquals(new Date(1000), SecondsPrecisionConverter.INSTANCE.convert(new Date(1500)));
    assertEquals(new Date(-1500), SecondsPrecisionConverter.INSTANCE.convert(new Date(-1500)));
    assertNull(SecondsPrecisionConverter.INSTANCE.convert(null));
  }
}
