// Stand-in for the host application's base of editors that load records, build a setup and commit, written from its callers.
package jira.client;

import com.almworks.integers.WritableLongList;
import com.almworks.items.api.DBReader;

import javax.swing.JComponent;

import org.almworks.util.detach.Lifespan;

public abstract class AbstractEditor implements EditFeature {
  private final String name;

  protected AbstractEditor(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  protected abstract VersionSource loadRecords(DBReader reader);

  /**
   * The model and the editor factory that edits it, as a pair.
   */
  protected abstract DateRange createFieldQuery(VersionSource source, EditModel model, EditLifecycle lifecycle);

  protected abstract void saveMergeTable(VersionSource source, EditModel model, EditLifecycle lifecycle);

  protected abstract JComponent createMergeComponent(Lifespan life, EditModel model, UiConfiguration ui);

  protected abstract void commit(CommitContext context);

  protected DateRange createEditorSetup(EditModel model, EditorFactory factory) {
    return DateRange.create(model, factory);
  }

  /**
   * Loads the records, the factory's values and then the editor's own.
   */
  public void saveEditor(DBReader reader, EditModel model, EditLifecycle lifecycle) {
    VersionSource source = loadRecords(reader);
    DateRange setup = createFieldQuery(source, model, lifecycle);
    ((EditorFactory) setup.getSecond()).loadValues(source, model, lifecycle);
    saveMergeTable(source, model, lifecycle);
  }

  public JComponent createEditorComponent(Lifespan life, EditModel model, UiConfiguration ui) {
    return createMergeComponent(life, model, ui);
  }

  /**
   * The model the editor commits; the model itself.
   */
  protected EditModel getEditModel(EditModel model) {
    return model;
  }

  /**
   * Whether the editor has changes to commit; the stand-in base knows of none.
   */
  public boolean isModified(EditModel model) {
    return false;
  }
}
