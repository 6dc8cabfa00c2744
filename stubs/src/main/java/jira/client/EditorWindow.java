// Stand-in for the host application's item editor window: opens an editor kind (EditFeature) in an action's context, shows its component, and commits or discards what was edited (the host's Edit.Commit and Edit.Discard).
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBIdentifiedObject;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.detach.DetachComposite;

public class EditorWindow {
  /** The open editor, as an action's context offers it. */
  public static final TypedKey ROLE = TypedKey.create("editorWindow");
  public static final String COMMIT = "Edit.Commit";
  public static final String DISCARD = "Edit.Discard";

  private final EditFeature feature;
  private final Database database;
  private final Connection connection;
  private final EditControl control;
  private final LongArray items = new LongArray();
  private final DetachComposite life = new DetachComposite();
  private String title;
  private EditPreparation model;
  private JComponent component;
  private JFrame frame;
  private boolean closed;

  private EditorWindow(EditFeature feature, Database database, Connection connection, EditControl control) {
    this.feature = feature;
    this.database = database;
    this.connection = connection;
    this.control = control;
  }

  /**
   * Opens the editor as the host does: the feature describes the window (or refuses with
   * CannotPerformException), prepares the model, loads its values and builds the component, which
   * is shown in a window unless the run is headless. The edited items are locked while it is open.
   */
  public static EditorWindow open(final EditFeature feature, final ActionContext context) {
    Database database = (Database) context.getSourceObject(Database.ROLE);
    Connection connection = (Connection) context.getSourceObject(ContextConnections.ROLE);
    final EditorWindow window = new EditorWindow(feature, database, connection, (EditControl) context.getSourceObject(EditControl.ROLE));
    onAwt(new Runnable() {
      public void run() {
        window.build(context);
      }
    });
    return window;
  }

  private void build(ActionContext context) {
    EditDescriptor descriptor = feature.openEditor(context, new UpdateRequest());
    title = descriptor instanceof DefaultEditDescriptor ? ((DefaultEditDescriptor) descriptor).getTitle() : "Editor";
    model = feature.prepareEditorItem(context, items);
    DBReader reader = database.reader();
    model.putValue(AttributeColumn.READER, reader);
    // the connection's services, by the interfaces it offers
    for (Class service : connection.getClass().getInterfaces())
      model.putValue(service, connection);
    if (connection instanceof JiraConnection)
      model.putValue(ModelServices.CONNECTION_KEY, new ConnectionContext((JiraConnection) connection));
    feature.saveEditor(reader, model, new EditLifecycle());
    component = feature.createEditorComponent(life, model, new UiConfiguration());
    for (int i = 0; i < items.size(); i++)
      control.lock(items.get(i), this);
    control.setEditor(this);
    if (GraphicsEnvironment.isHeadless() || component == null)
      return;
    frame = new JFrame(title);
    JPanel buttons = new JPanel();
    buttons.add(button("Save", COMMIT));
    buttons.add(button("Discard", DISCARD));
    frame.getContentPane().add(component, BorderLayout.CENTER);
    frame.getContentPane().add(buttons, BorderLayout.SOUTH);
    if (descriptor instanceof DefaultEditDescriptor && ((DefaultEditDescriptor) descriptor).getSize() != null)
      frame.setSize(((DefaultEditDescriptor) descriptor).getSize());
    else
      frame.pack();
    frame.setVisible(true);
  }

  private JButton button(String text, final String id) {
    JButton button = new JButton(text);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        perform(id);
      }
    });
    return button;
  }

  public String getTitle() {
    return title;
  }

  public JComponent getComponent() {
    return component;
  }

  public EditModel getModel() {
    return model;
  }

  public boolean isClosed() {
    return closed;
  }

  /**
   * Whether the window performs the host's action of the id.
   */
  public boolean handles(String id) {
    return !closed && (COMMIT.equals(id) || DISCARD.equals(id));
  }

  /**
   * Edit.Commit or Edit.Discard; returns what was done.
   */
  public String perform(String id) {
    if (COMMIT.equals(id))
      return "committed item " + commit();
    close();
    return "discarded";
  }

  /**
   * Writes the editor's values into the item database as a local change and closes the window;
   * returns the item. A new item is created and set up by the editor's initializer, and marked new;
   * an edited item keeps its last received version beside it (ItemSnapshot.SERVER_VERSION) and is
   * marked edited, which is how the upload finds the change. An editor of its own (AbstractEditor,
   * the merge) writes what it decides; an item whose conflict it resolved is marked edited.
   */
  public long commit() {
    final long[] result = new long[1];
    onAwt(new Runnable() {
      public void run() {
        result[0] = write();
      }
    });
    close();
    return result[0];
  }

  private long write() {
    Transaction transaction = new Transaction(database, connection.getConnectionItem());
    boolean created = items.isEmpty();
    long item = created ? database.createItem() : items.get(0);
    final Item target = transaction.item(item);
    ItemWriter writer = new ItemWriter() {
      public void setValue(DBAttribute attribute, Object value) {
        target.setValue(attribute, value instanceof DBIdentifiedObject ? database.materialize((DBIdentifiedObject) value) : value);
      }
    };
    if (created) {
      if (model.getInitializer() != null)
        model.getInitializer().initAttributes(model, writer);
      target.setValue(ItemState.ATTRIBUTE, ItemState.NEW);
      target.setValue(SyncState.ATTRIBUTE, SyncState.NEW);
    } else {
      target.markLocalChange();
    }
    CommitContext context = new CommitContext(model, writer);
    context.setItem(item, transaction);
    // an editor of its own (a merge) commits first and names the fields to commit after it
    boolean own = feature instanceof AbstractEditor;
    if (own)
      ((AbstractEditor) feature).commit(context);
    for (Object field : model.getFields())
      if (field instanceof EditorFactory && (!own || context.getCommitFields() != null && context.getCommitFields().contains(field)))
        ((EditorFactory) field).commit(context);
    // a resolved conflict is a local change again, on the server's version
    if (!created && context.getTransaction().isDiscarded(item))
      target.setValue(SyncState.ATTRIBUTE, SyncState.EDITED);
    if (!created)
      TaskPlacement.record(target);
    return item;
  }

  private void close() {
    if (closed)
      return;
    closed = true;
    for (int i = 0; i < items.size(); i++)
      control.unlock(items.get(i));
    life.detach();
    if (frame != null) {
      final JFrame f = frame;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          f.dispose();
        }
      });
    }
  }

  /**
   * Enters the value into the field labelled with the name (its label's text starts with it, case
   * and spaces ignored) as a user would: text is typed, a choice is picked by its label, list choices
   * by their labels separated by commas. Returns what the field shows then; a null value only reads it.
   */
  public String enter(final String field, final String value) {
    final String[] result = new String[1];
    onAwt(new Runnable() {
      public void run() {
        Component target = findField(component, normalize(field));
        if (target == null)
          throw new CantPerform("no field " + field + " in the editor");
        result[0] = value == null ? shown(target) : enterInto(target, value);
      }
    });
    return result[0];
  }

  static String enterInto(Component target, String value) {
    if (target instanceof JTextComponent) {
      ((JTextComponent) target).setText(value);
      return ((JTextComponent) target).getText();
    }
    if (target instanceof JComboBox) {
      JComboBox box = (JComboBox) target;
      for (int i = 0; i < box.getItemCount(); i++) {
        if (String.valueOf(box.getItemAt(i)).equalsIgnoreCase(value)) {
          box.setSelectedIndex(i);
          return String.valueOf(box.getSelectedItem());
        }
      }
      throw new CantPerform("no choice " + value + " among " + choices(box));
    }
    if (target instanceof JList) {
      JList list = (JList) target;
      List<Integer> chosen = Collections15.arrayList();
      for (String name : value.split(",")) {
        int found = -1;
        for (int i = 0; i < list.getModel().getSize(); i++)
          if (label(list.getModel().getElementAt(i)).equalsIgnoreCase(name.trim()))
            found = i;
        if (found < 0 && name.trim().length() > 0)
          throw new CantPerform("no choice " + name + " in the list");
        if (found >= 0)
          chosen.add(found);
      }
      int[] indices = new int[chosen.size()];
      for (int i = 0; i < indices.length; i++)
        indices[i] = chosen.get(i);
      list.setSelectedIndices(indices);
      return labels(list.getSelectedValuesList()).toString();
    }
    throw new CantPerform("cannot enter into " + target.getClass().getSimpleName());
  }

  /**
   * What the field shows: its text, its choice among the choices, or the chosen of its list.
   */
  static String shown(Component target) {
    if (target instanceof JTextComponent)
      return ((JTextComponent) target).getText();
    if (target instanceof JComboBox)
      return ((JComboBox) target).getSelectedItem() + " of " + choices((JComboBox) target);
    if (target instanceof JList) {
      JList list = (JList) target;
      List<Object> all = Collections15.arrayList();
      for (int i = 0; i < list.getModel().getSize(); i++)
        all.add(list.getModel().getElementAt(i));
      return labels(list.getSelectedValuesList()) + " of " + labels(all);
    }
    return String.valueOf(target);
  }

  /**
   * What a list shows for the element: an attachment by its name.
   */
  static String label(Object element) {
    return element instanceof AttachmentBase ? ((AttachmentBase) element).getName() : String.valueOf(element);
  }

  private static List<String> labels(List elements) {
    List<String> result = Collections15.arrayList();
    for (Object element : elements)
      result.add(label(element));
    return result;
  }

  private static String choices(JComboBox box) {
    List<String> names = Collections15.arrayList();
    for (int i = 0; i < box.getItemCount(); i++)
      names.add(String.valueOf(box.getItemAt(i)));
    return names.toString();
  }

  static String normalize(String text) {
    return text.replace("_", "").replace(" ", "").replace(":", "").toLowerCase();
  }

  static Component findField(Component root, String name) {
    if (root instanceof JLabel && ((JLabel) root).getLabelFor() != null && root.isVisible()
      && normalize(String.valueOf(((JLabel) root).getText())).startsWith(name))
      return ((JLabel) root).getLabelFor();
    if (root instanceof Container) {
      for (Component child : ((Container) root).getComponents()) {
        Component found = findField(child, name);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * Runs the task on the AWT thread (at once when headless), passing its failure on.
   */
  static void onAwt(final Runnable task) {
    if (GraphicsEnvironment.isHeadless() || SwingUtilities.isEventDispatchThread()) {
      task.run();
      return;
    }
    final RuntimeException[] failure = new RuntimeException[1];
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          try {
            task.run();
          } catch (RuntimeException e) {
            failure[0] = e;
          }
        }
      });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (failure[0] != null)
      throw failure[0];
  }

  public String toString() {
    return "editor \"" + title + "\"";
  }
}
