/*
 * A model column that copies the status, resolution, created date, updated date and key of a
 * single edited issue into the edit model under its own keys. addToPanel() later turns those
 * values into a HeaderLineComponent. When the model holds zero or several items nothing is stored,
 * so the key text is null and the header paints nothing. Status and resolution ids are turned into
 * icon-and-text presentations through the connection's enum types.
 */
package jira.client;

import com.almworks.integers.LongList;

import java.util.Date;

import javax.swing.JPanel;

import org.almworks.util.TypedKey;

public class HeaderLineProvider extends ModelColumn {
  /**
   * The keys are instance fields, so values stored through this shared instance can be read back
   * only through it.
   */
  public static HeaderLineProvider INSTANCE = new HeaderLineProvider();

  private final TypedKey statusKey = TypedKey.create("headerLine/status");
  private final TypedKey resolutionKey = TypedKey.create("headerLine/resolution");
  private final TypedKey createdKey = TypedKey.create("headerLine/created");
  private final TypedKey updatedKey = TypedKey.create("headerLine/updated");
  private final TypedKey keyKey = TypedKey.create("headerLine/key");

  @Override
  public void loadValues(ItemVersionReader outerReader, EditModel value, LoadContext outerContext) {
    LongList primaries = value.getItems();
    // A header makes sense only for exactly one issue. Empty and multiple selections leave the
    // model untouched.
    if (primaries.size() != 1) {
      return;
    }
    Item issue = outerReader.getItem(primaries.get(0));
    value.putValue(statusKey, issue.getValue(ItemAttributes.STATUS));
    value.putValue(resolutionKey, issue.getValue(ItemAttributes.RESOLUTION));
    value.putValue(createdKey, issue.getValue(ItemAttributes.CREATED));
    value.putValue(updatedKey, issue.getValue(ItemAttributes.UPDATED));
    value.putValue(keyKey, issue.getValue(ItemAttributes.KEY));
  }

  public void addToPanel(EditModel lastUnit, JPanel container) {
    HeaderLineComponent component = new HeaderLineComponent();
    ConnectionContext connection = ModelServices.getConnection(lastUnit);
    component.setCreatedDate((Date) lastUnit.getValue(createdKey));
    component.setText((String) lastUnit.getValue(keyKey));
    component.setUpdatedDate((Date) lastUnit.getValue(updatedKey));
    Long status = (Long) lastUnit.getValue(statusKey);
    ItemPresentation stateField = findIcon(connection, ReferenceAttributes.STATUS, status);
    component.setStatusField(stateField);
    Long resolution = (Long) lastUnit.getValue(resolutionKey);
    ItemPresentation resolutionField = findIcon(connection, ResolutionAttributes.RESOLUTION, resolution);
    component.setResolutionField(resolutionField);
    container.add(component);
  }

  private static ItemPresentation findIcon(ConnectionContext connection, ItemAttribute attr, Long id) {
    // A missing id, or no enum type for the attribute, yields null, and the component then skips
    // that field.
    if (id == null)
      return null;
    EnumType ref = connection.getEnumTypes().getEnumType(attr);
    if (ref == null)
      return null;
    return ref.getPresentation(id.longValue());
  }
}
