package jira.client;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Entity loaders for custom field definitions and saved filters, both keyed by the server's id.
 */
class Loaders {
  /**
   * Several sections of one load may list fields; only the first resets the stored fields, later
   * ones add to them.
   */
  static final EntityLoader FIELDS = new EntityListLoader(CustomField.DB_TYPE) {
    // the transactions whose fields are reset already: a later section of one load adds to the first
    private final Map<Transaction, Boolean> loaded = new WeakHashMap<Transaction, Boolean>();

    // The map's keys are weak, so a finished transaction's entry goes with it.
    public void load(Transaction tr, String connectionID, List<ConfigBase> rows) {
      boolean first;
      synchronized (loaded) {
        // put returns null only for a transaction not seen yet, so only the first section goes
        // through the full load.
        first = loaded.put(tr, Boolean.TRUE) == null;
      }
      if (first) {
        super.load(tr, connectionID, rows);
        return;
      }
      // A later section only adds: each row's item has its removed mark cleared, and nothing is
      // reset.
      for (ConfigBase row : rows) {
        Item item = createItem(tr, row);
        if (item != null)
          item.setValue(Transaction.REMOVED, null);
      }
    }

    protected Item createItem(Transaction tr, ConfigBase row) {
      Item item = tr.getOrCreate(CustomField.DB_TYPE, CustomField.ID, row.get(CustomFieldTypes.idKey));
      // A null item is logged as a row without id, and the row is skipped.
      if (item == null) {
        DebugLog.error("Missing custom field id", row);
        return null;
      }
      item.updateValue(CustomField.NAME, row.get(CustomFieldTypes.nameKey));
      // the field's name is shown; its owner, the server's id, is what the upload sends it under; both
      // tell apart the value attributes of fields of one kind (FieldKeys2.attributeName)
      item.updateValue(FieldAttributes.fieldName, row.get(CustomFieldTypes.nameKey));
      item.updateValue(FieldAttributes.fieldOwner, row.get(CustomFieldTypes.idKey));
      // a field the server lists is indexed by its id (FieldAttributes.queryConnectionFields)
      item.updateValue(FieldAttributes.fieldIndex, row.get(CustomFieldTypes.idKey));
      item.updateValue(CustomField.KEY, row.get(CustomFieldTypes.BASE_KEY));
      Object type = row.get(CustomFieldTypes.FIELD_TYPE_KEY);
      // The type is stored in its string form; a row without a type stores null.
      item.updateValue(CustomField.TYPE, type == null ? null : String.valueOf(type));
      // a date field whose kind no issue value has told yet is taken for a date picker, its value
      // attribute known before an issue holds a value
      if (type == FieldType.DATE && item.getValue(FieldAttributes.KEY) == null) {
        item.setValue(FieldAttributes.KEY, CustomFieldTypes.DATEPICKER_TYPE);
        // Stores the date picker's value attribute now, for the field found again by its id.
        SyncFieldBindings.DATE_FIELD.storeAttribute(FieldKeys2.findCustomField(tr, (String) item.getValue(CustomField.ID)));
      }
      return item;
    }

    /**
     * The system field labels, which no section lists: issues hold its values as a custom field's
     * (RssItemParser) and list it among their editable fields. Not indexed: no custom field to show.
     */
    protected void afterLoad(ItemSet items) {
      Item labels = items.getTransaction().getOrCreate(CustomField.DB_TYPE, CustomField.ID, FieldKeyUtil.LABELS_FIELD);
      labels.updateValue(FieldAttributes.fieldName, "Labels");
      labels.updateValue(FieldAttributes.fieldOwner, FieldKeyUtil.LABELS_FIELD);
      // Added to the loaded set like a listed field.
      items.add(labels);
    }
  };

  /**
   * Saved filters: one item per filter id, its values overwritten from each row.
   */
  static final EntityLoader FILTERS = new EntityListLoader(Filter.DB_TYPE) {
    protected Item createItem(Transaction tr, ConfigBase row) {
      Item item = tr.getOrCreate(Filter.DB_TYPE, Filter.ID, row.get(FilterKeys.idKey));
      if (item == null) {
        DebugLog.error("Missing filter id", row);
        return null;
      }
      item.updateValue(Filter.NAME, row.get(FilterKeys.nameKey));
      item.updateValue(Filter.AUTHOR, row.get(FilterKeys.AUTHOR_FILTER_KEY));
      item.updateValue(Filter.PROJECT, row.get(FilterKeys.PROJECT_FILTER_KEY));
      item.updateValue(Filter.XML, row.get(FilterKeys.XML_KEY));
      return item;
    }
  };
}
