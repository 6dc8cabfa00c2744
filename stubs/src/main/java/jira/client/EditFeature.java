// Stand-in for the host application's kind of item editor (new issue, edit, merge...), written from its callers.
package jira.client;

import com.almworks.integers.WritableLongList;
import com.almworks.items.api.DBReader;

import javax.swing.JComponent;

import org.almworks.util.detach.Lifespan;

public interface EditFeature {
  /**
   * Describes the editor window; throws CannotPerformException when the editor cannot open in the context.
   */
  EditDescriptor openEditor(ActionContext context, UpdateRequest request);

  /**
   * The model of the editor to open; the edited items are added to the list.
   */
  EditPreparation prepareEditorItem(ActionContext context, WritableLongList items);

  void saveEditor(DBReader reader, EditModel model, EditLifecycle lifecycle);

  JComponent createEditorComponent(Lifespan life, EditModel model, UiConfiguration ui);
}
