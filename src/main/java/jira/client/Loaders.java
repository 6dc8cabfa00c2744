package jira.client;

/**
 * Entity loaders for custom field definitions and saved filters, both keyed by the server's id.
 */
class Loaders {
  static final EntityLoader FIELDS = new EntityListLoader(CustomField.DB_TYPE) {
    protected Item createItem(Transaction tr, ConfigBase row) {
      Item item = tr.getOrCreate(CustomField.DB_TYPE, CustomField.ID, row.get(CustomFieldTypes.idKey));
      if (item == null) {
        DebugLog.error("Missing custom field id", row);
        return null;
      }
      item.updateValue(CustomField.NAME, row.get(CustomFieldTypes.nameKey));
      item.updateValue(CustomField.KEY, row.get(CustomFieldTypes.BASE_KEY));
      Object type = row.get(CustomFieldTypes.FIELD_TYPE_KEY);
      item.updateValue(CustomField.TYPE, type == null ? null : String.valueOf(type));
      return item;
    }
  };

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
