/*
 * Opens a new-issue dialog and prefills it from the current selection. collectIssueValues finds
 * the one connection the selected context items share and merges attribute values taken from their
 * value sources. openEditor uses only that connection, to check it and build the dialog.
 * prepareEditorItem runs the same collection again and turns the values into initial scalar and
 * set values. It stores an IssueEditorFactory under editorKey, and saveEditor and
 * createEditorComponent later read the factory back from the edit model by that same key.
 */
package jira.client;

import com.almworks.integers.WritableLongList;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.util.BadUtil;
import com.almworks.items.util.SyncAttributes;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JComponent;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

class ExistingIssueEditor implements EditFeature {
  /**
   * Key under which prepareEditorItem stores the factory; saveEditor and createEditorComponent
   * must look it up on this same instance.
   */
  private final TypedKey editorKey = TypedKey.create("issueEditor");

  public EditDescriptor openEditor(ActionContext context, UpdateRequest uiConfig) {
    // collectIssueValues reads ContextItem.ROLE, so that role is registered on the update request
    // before it is read.
    uiConfig.watchRole(ContextItem.ROLE);
    // Only the connection half of the collected pair is used here; the collected attribute values
    // are rebuilt later in prepareEditorItem.
    final Connection parent = (Connection) collectIssueValues(context).getFirst();
    CannotPerformException.ensure(parent.isUsable());
    return IssueEditorMode.createNewIssueDialog(parent);
  }

  /**
   * Returns a pair of the shared connection and the merged values, and fails through
   * CannotPerformException when the selection is null or no connection can be found. For each item
   * it uses the item itself or its ValuesSource adapter, climbing parent items until some source
   * returns values. It then copies every non-empty value set into the result.
   */
  private DateRange collectIssueValues(ActionContext context) {
    final List items = CannotPerformException.ensureNotNull(context.getSourceCollection(ContextItem.ROLE));
    final Connection parent = CannotPerformException.ensureNotNull(findIssueFromList(context, items));

    MutableItemValues fields = new MutableItemValues();
    // Connection values go in first, so values from the selected items are put after them.
    ConnectionValues.addTo(fields, parent);
    for (Iterator iterator = items.iterator(); iterator.hasNext();) {
      ContextItem pin = (ContextItem) iterator.next();
      ValuesSource table = Util.castNullable(ValuesSource.class, pin);
      // An item may be a ValuesSource itself; only when it is not is the adapter asked.
      if (table == null) table = pin.getAdapter(ValuesSource.class);
      ItemValues addFields = null;
      // walk up the parents until some source provides values
      while (table != null) {
        addFields = table.getValues(false);
        if (addFields != null) break;
        ContextItem pinCopy = table.getParent();
        // The climb ends once there is no parent or the parent has no ValuesSource adapter.
        table = pinCopy == null ? null : pinCopy.getAdapter(ValuesSource.class);
      }
      // An item whose whole parent chain yields no values contributes nothing.
      if(addFields == null) continue;

      for (Iterator it2 = addFields.getAttributes().iterator(); it2.hasNext();) {
        DBAttribute attr = (DBAttribute) it2.next();
        SortedSet set = addFields.getValues(attr);
        // Null and empty value sets are skipped, so only attributes with at least one value reach
        // the result.
        if(set != null && !set.isEmpty()) fields.putValues(attr, set);
      }
    }

    return DateRange.create(parent, fields);
  }

  /**
   * Every item that has a ConnectionHolder must give the very same Connection object, compared by
   * identity. With connections A and A the result is A, while A and B makes ensure fail. If no
   * item holds a connection, the result falls back to the engine's only connection when exactly
   * one exists; otherwise it is null, which the caller rejects.
   */
  private Connection findIssueFromList(ActionContext context, final List items) {
    Connection parent = null;
    for (Iterator it = items.iterator(); it.hasNext();) {
      ContextItem pin = (ContextItem) it.next();
      ConnectionHolder pin1 = pin.getAdapter(ConnectionHolder.class);
      if (pin1 == null) continue;
      
      // A holder whose connection is not a Connection also fails, because castNullable yields
      // null.
      Connection tested = CannotPerformException.ensureNotNull(Util.castNullable(Connection.class,
        pin1.getConnection()));
      if (parent == null) parent = tested;
      else CannotPerformException.ensure(parent == tested);
    }

    if (parent == null) {
      Collection artifacts = ((Engine) context.getSourceObject(Engine.ROLE))
        .getConnectionManager().getConnections().copyCurrent();
      // A snapshot of the current connections is used; with zero or two or more connections,
      // parent stays null.
      if (artifacts.size() == 1) parent = Util.castNullable(Connection.class, artifacts.iterator().next());
    }
    return parent;
  }

  /**
   * Yields a value only for a set of exactly one element: {5} gives 5, while {5, 7}, an empty set
   * or a missing set gives null.
   */
  private Long getSingleValue(ItemValues attrs, DBAttribute attribute) {
    SortedSet value = attrs.getValues(attribute);
    return value != null && value.size() == 1 ? (Long) value.iterator().next() : null;
  }

  public EditPreparation prepareEditorItem(ActionContext context, WritableLongList artifacts) {
    DateRange collected = collectIssueValues(context);
    final Connection parentItem = (Connection) collected.getFirst();
    final ItemValues fields = (ItemValues) collected.getSecond();
    // Collected values pass through the service's FieldValueAdapter before they become initial
    // values.
    ItemValues adaptedFields = FieldValueAdapter.forServices((ProviderServices)context.getSourceObject(ProviderServices.ROLE)).adapt(fields);

    InitialValues values = IssueEditorMode.createIssueValues(parentItem);
    for (Iterator it = adaptedFields.getAttributes().iterator(); it.hasNext();) {
      DBAttribute attribute = (DBAttribute) it.next();
      // The connection is not copied as an initial value; it is stored separately through
      // EditConnection.store below.
      if (SyncAttributes.CONNECTION.equals(attribute)) continue;
      DBAttribute< Long> singleAttribute = BadUtil.castScalar(Long.class, attribute);
      // A scalar Long attribute takes its single value, or null when the selection had several
      // values or none.
      if (singleAttribute != null) {
        Long value = getSingleValue(adaptedFields, singleAttribute);
        // An issue type is dropped when it resolves to a type for which matchesSubtask(type,
        // false) is false. A type that ItemLookup cannot find is kept.
        if(value != null && IssueAttributes.ISSUE_TYPE.equals(singleAttribute)) {
          final IssueTypeKey subtask = ItemLookup.find((ProviderServices) context.getSourceObject(ProviderServices.ROLE), ItemTypes.ISSUE_TYPE, value);
          if(subtask != null && !IssueTypes.matchesSubtask(subtask, false))
            value = null;
        }
        values.setScalar(singleAttribute, value);
        continue;
      }
      // Every attribute that is neither the connection nor a scalar Long is treated as a set of
      // Longs and copied whole.
      DBAttribute collectionAttribute = BadUtil.castSetAttribute(Long.class,
        attribute);
      values.setSet(collectionAttribute, adaptedFields.getValues(collectionAttribute));
    }

    EditPreparation attributesToSave = EditPreparation.create(IssueEditorMode.initialAttributes);
    // Required: NewIssueAttributes reads this stored connection when the item is created and
    // cancels the operation if it is missing.
    EditConnection.store(attributesToSave, parentItem);
    IssueEditorFactory editor = IssueEditorFactory.create(false, false, values);
    attributesToSave.putValue(editorKey, editor);
    return attributesToSave;
  }

  public void saveEditor(DBReader reader, EditModel disposedState, EditLifecycle lifecycle) {
    IssueEditorFactory editor = (IssueEditorFactory) disposedState.getValue(editorKey);
    // Without a stored factory nothing is loaded.
    if (editor != null) editor.loadValues(LocalVersions.fromReader(reader), disposedState, lifecycle);
  }

  public JComponent createEditorComponent(Lifespan life, EditModel state, UiConfiguration ui) {
    IssueEditorFactory editor = (IssueEditorFactory) state.getValue(editorKey);
    // Returns null when prepareEditorItem never stored a factory in this model.
    return editor != null ? editor.createComponent(life, state, ui) : null;
  }
}
