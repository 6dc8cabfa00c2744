package jira.client;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.Database;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.junit.Test;

public class CustomFieldRulesTest {
  private static final DBAttribute<String> VALUE = DBAttribute.create("test:cf:value", String.class);

  /**
   * A changed text field is enabled for upload, may go while the server holds the value the change
   * started from, and is refused once the server holds another one.
   */
  @Test
  public void changedFieldUploadsOnlyOverItsOriginalServerValue() {
    Database db = new Database();
    long field = db.createItem();
    db.setValue(field, FieldAttributes.fieldName, "Team");
    db.setValue(field, FieldAttributes.fieldOwner, "customfield_10000");
    long oldItem = db.createItem();
    long newItem = db.createItem();
    // the first version compared is the local one, the second the current (server) one
    db.setValue(oldItem, VALUE, "blue");
    db.setValue(newItem, VALUE, "red");
    final List<Object[]> states = Collections15.arrayList();
    // The result comes back through the sink, and exactly one action state is expected.
    TypedChangeComparer.STRING.compare(new Item(db.reader(), oldItem), new Item(db.reader(), newItem), field, VALUE,
      new ActionStateSink() {
        public void setActionEnabled(UploadAction action, boolean enabled) {
          states.add(new Object[] {action, enabled});
        }

        public void putValue(TypedKey key, Object value) {
        }
      });
    assertEquals(1, states.size());
    assertEquals(Boolean.TRUE, states.get(0)[1]);
    UploadAction action = (UploadAction) states.get(0)[0];
    // The action names the field by its owner id, not by its name "Team".
    assertEquals(Collections.singleton("customfield_10000"), action.getFieldIds());
    // The upload is allowed only while the server holds "red"; any other value refuses it.
    assertTrue(action.isAvailable(issueWith("red"), null));
    assertFalse(action.isAvailable(issueWith("green"), null));
  }

  private static IssueData issueWith(String value) {
    IssueData issue = new IssueData(IssueOrigin.XML);
    // The value goes in both as the display text and as the only list entry.
    issue.addCustomFieldValue("customfield_10000", "Team", value, Collections.singletonList(value));
    return issue;
  }
  /** A changed definition of a bound kind is refused while a field of that kind has an editor. */
  @Test
  public void changedBoundKindWithEditedFieldIsRefused() {
    Database db = new Database();
    long field = db.createItem();
    db.setValue(field, DBAttribute.TYPE, db.materialize(FieldAttributes.fieldType));
    db.setValue(field, FieldAttributes.KEY, "k");
    db.setValue(field, FieldAttributes.fieldName, "Team");
    db.setValue(field, FieldAttributes.fieldItemRef, 7L);
    java.util.Map changed = Collections15.hashMap();
    FieldMapKeys.KEY.putTo(changed, "k");
    try {
      CustomFieldChanges.load(db.reader(), Collections.singletonMap("k", changed));
    } catch (ValidationHelper e) {
      fail("no editor yet: " + e);
    }
    // Giving the field an editor is what turns the same change from accepted to refused.
    db.setValue(field, FieldAttributes.fieldEditor.getAttribute(), "text");
    try {
      CustomFieldChanges.load(db.reader(), Collections.singletonMap("k", changed));
      fail();
    } catch (ValidationHelper e) {
      // The message names the refused field after a line break.
      assertEquals("Can not update editable fields:\nTeam", e.getMessage());
    }
  }
}
