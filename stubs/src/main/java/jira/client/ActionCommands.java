// Stand-in for the host application itself: the example host's commands that perform registered UI actions and type into the open editor.
package jira.client;

import java.io.PrintStream;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;
import org.almworks.util.Collections15;

/**
 * action ID [KEY...] | edit FIELD [VALUE]
 */
class ActionCommands {
  private ActionCommands() {
  }

  static boolean run(RootContainer root, JiraConnection connection, String[] words, PrintStream out) {
    String command = words[0];
    if (command.equals("action") && words.length > 1) {
      ActionRegistry registry = (ActionRegistry) root.getActor(Role.create(ActionRegistry.class.getName()));
      try {
        out.println(words[1] + ": " + registry.perform(words[1], context(root, connection, words, out)));
      } catch (CantPerform e) {
        out.println(words[1] + ": disabled: " + e.getMessage());
      } catch (CannotPerformException e) {
        out.println(words[1] + ": disabled: the editor cannot open here");
      } catch (java.awt.HeadlessException e) {
        out.println(words[1] + ": needs a display (run under xvfb-run)");
      }
    } else if (command.equals("edit") && words.length > 1) {
      EditorWindow editor = openEditor(root);
      StringBuilder value = new StringBuilder();
      for (int i = 2; i < words.length; i++)
        value.append(i > 2 ? " " : "").append(words[i].replace('_', ' '));
      if (editor == null)
        out.println("no editor is open");
      else {
        try {
          out.println(words[1] + " = " + editor.enter(words[1], words.length > 2 ? value.toString() : null));
        } catch (CantPerform e) {
          out.println("edit " + words[1] + ": " + e.getMessage());
        }
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * The editor the host shows, or null.
   */
  private static EditorWindow openEditor(RootContainer root) {
    EditControl control = (EditControl) root.getActor(EditControl.ROLE);
    EditorWindow editor = control == null ? null : (EditorWindow) control.getEditor();
    return editor == null || editor.isClosed() ? null : editor;
  }

  /**
   * What the host's place offers an action: the issues of the keys selected in a view of the
   * connection (the first one shown), the connection, the open editor, and the host's services.
   */
  private static ActionContext context(final RootContainer root, final JiraConnection connection, String[] words,
    final PrintStream out)
  {
    ActionContext context = new ActionContext();
    Database database = connection.getDatabase();
    List<Long> items = Collections15.arrayList();
    List<ContextItem> contextItems = Collections15.arrayList();
    for (int i = 2; i < words.length; i++) {
      long item = LocalCommands.findIssue(connection, words[i]);
      if (item == 0)
        throw new CantPerform("no local issue " + words[i]);
      items.add(item);
      contextItems.add(contextItem(connection, item));
    }
    context.putSourceObject(IssueSelection.ROLE, new IssueSelection(items, connection));
    context.putSourceObject(ContextItem.ROLE, contextItems);
    if (!items.isEmpty())
      context.putSourceObject(LoadedItem.ROLE, loadedItem(connection, items.get(0)));
    context.putSourceObject(ContextConnections.ROLE, connection);
    context.putSourceObject(Database.ROLE, database);
    context.putSourceObject(ProviderServices.ROLE, new ProviderServices(database.reader()));
    Engine engine = new Engine();
    engine.getConnectionManager().add(connection.getConnectionItem(), connection);
    context.putSourceObject(Engine.ROLE, engine);
    EditControl control = (EditControl) root.getActor(EditControl.ROLE);
    if (control == null) {
      control = new EditControl();
      root.registerActor(EditControl.ROLE, control);
    }
    context.putSourceObject(EditControl.ROLE, control);
    DialogManager dialogs = (DialogManager) root.getActor(DialogManager.ROLE);
    context.putSourceObject(DialogManager.ROLE, dialogs != null ? dialogs : new DialogManager());
    final long connectionItem = connection.getConnectionItem();
    context.putSourceObject(CommitHost.ROLE, new CommitHost() {
      public void commit(SyncStep step) {
        Database db = connection.getDatabase();
        step.apply(new ItemSource(new Transaction(db, connectionItem)));
        step.onFinished(new com.almworks.items.api.DBResult<Object>(null, db.getChangeCount()));
        out.println("committed " + step);
      }
    });
    context.putSourceObject(ActionHost.ROLE, actionHost(connection, out));
    context.putSourceObject(WriteHandler.ROLE, new WriteHandler(new Transaction(database, connection.getConnectionItem())));
    context.putSourceObject(DialogFactory.ROLE, new DialogFactory());
    if (items.size() == 1) {
      // the issue view's attachments: what is added there is written at once
      PropertyMap view = new PropertyMap();
      view.put(ModelUtil.CONNECTION, connection);
      view.put(ModelUtil.ITEM, items.get(0));
      context.putSourceObject(AttachmentsModel.STORE_ROLE, view);
      context.putSourceObject(AttachmentsModel.ROLE, AttachmentsModel.INSTANCE);
    }
    EditorWindow editor = openEditor(root);
    if (editor != null) {
      context.putSourceObject(EditorWindow.ROLE, editor);
      Object attachments = editor.getModel().getValue(AttachmentsModel.STORE_ROLE);
      for (Object field : editor.getModel().getFields())
        if (field instanceof EditorFactory && ((EditorFactory) field).getState(editor.getModel()) != null)
          attachments = ((EditorFactory) field).getState(editor.getModel()).getValue(AttachmentsModel.STORE_ROLE);
      if (attachments != null) {
        context.putSourceObject(AttachmentsModel.STORE_ROLE, attachments);
        context.putSourceObject(AttachmentsModel.ROLE, AttachmentsModel.INSTANCE);
      }
      // the attachments selected in the editor's list
      java.awt.Component list = find(editor.getComponent(), "attachmentsList");
      if (list instanceof javax.swing.JList) {
        List selected = ((javax.swing.JList) list).getSelectedValuesList();
        if (!selected.isEmpty())
          context.putSourceObject(AttachmentBase.ROLE, selected.size() == 1 ? selected.get(0) : selected);
      }
    }
    return context;
  }

  private static java.awt.Component find(java.awt.Component root, String name) {
    if (root == null || name.equals(root.getName()))
      return root;
    if (root instanceof java.awt.Container)
      for (java.awt.Component child : ((java.awt.Container) root).getComponents()) {
        java.awt.Component found = find(child, name);
        if (found != null)
          return found;
      }
    return null;
  }

  /**
   * The window the actions run in: it carries out what actions hand it, and runs a drop handler on
   * the item a drop lands on (the area holds its item id).
   */
  static ActionHost actionHost(final JiraConnection connection, final PrintStream out) {
    return new ActionHost() {
      public void perform(Object action) {
        if (action instanceof BulkAction)
          out.println("bulk action on " + ((BulkAction) action).getIssueKeys() + " of " + ((BulkAction) action).getConnection().getConnectionName());
        else
          out.println("performed " + action);
      }

      public void drop(ItemWrapper area, AbstractDropHandler handler) {
        Long item = (Long) area.getValue(Long.class);
        if (item == null || !handler.canImport(DropFlavor.FILES)) {
          out.println("drop refused");
          return;
        }
        Transaction transaction = new Transaction(connection.getDatabase(), connection.getConnectionItem());
        handler.dropInto(new DropContext(), new DropSource(new DropWriter(transaction.item(item))), new DropResults());
        out.println("dropped on item " + item);
      }
    };
  }

  /**
   * The issue as an item of a view: its connection and its values for new items.
   */
  private static ContextItem contextItem(final JiraConnection connection, final long item) {
    return new ContextItem() {
      public <T> T getAdapter(Class<T> type) {
        if (type == ConnectionHolder.class) {
          return type.cast(new ConnectionHolder() {
            public Object getConnection() {
              return connection;
            }
          });
        }
        if (type == ValuesSource.class) {
          return type.cast(new ValuesSource() {
            public ItemValues getValues(boolean strict) {
              MutableItemValues values = new MutableItemValues();
              DBReader reader = connection.getDatabase().reader();
              DBAttribute[] attributes = {IssueAttributes.PROJECT, IssueAttributes.ISSUE_TYPE, IssueAttributes.PRIORITY};
              for (DBAttribute attribute : attributes) {
                Object value = reader.getValue(item, attribute);
                if (value instanceof Long)
                  values.putValues(attribute, LongArray.singleton((Long) value));
              }
              return values;
            }

            public ContextItem getParent() {
              return null;
            }
          });
        }
        return null;
      }
    };
  }

  /**
   * The issue as the host's item view shows it: key, project and issue type.
   */
  private static LoadedItem loadedItem(JiraConnection connection, long item) {
    DBReader reader = connection.getDatabase().reader();
    LoadedItem loaded = new LoadedItem(item, connection, false);
    loaded.setModelValue(IssueKeys.KEY, reader.getValue(item, IssueAttributes.KEY));
    final Long project = reader.getValue(item, IssueAttributes.PROJECT);
    if (project != null) {
      loaded.setModelValue(IssueKeys.PROJECT, new ItemKey() {
        public long getItem() {
          return project;
        }
      });
    }
    Long type = reader.getValue(item, IssueAttributes.ISSUE_TYPE);
    if (type != null)
      loaded.setModelValue(IssueKeys.TYPE, new IssueTypeKey(type, Boolean.TRUE.equals(reader.getValue(type, IssueType.SUBTASK))));
    loaded.setSyncState(new Item(reader, item).getSyncState());
    return loaded;
  }
}
