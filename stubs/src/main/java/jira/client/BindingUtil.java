// Stand-in for the host application's Swing binding and setup helpers, written from its callers.
package jira.client;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.almworks.util.detach.Lifespan;

public class BindingUtil {
  /**
   * Calls the listener on every edit of the text.
   */
  public static void onTextChange(Lifespan lifespan, JTextComponent field, final TextChangeListener listener) {
    field.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        listener.onChange();
      }

      public void removeUpdate(DocumentEvent e) {
        listener.onChange();
      }

      public void changedUpdate(DocumentEvent e) {
        listener.onChange();
      }
    });
  }

  public static void setupDialogPanel(JComponent panel) {
    panel.setOpaque(true);
  }

  public static void setupReadOnlyText(JTextArea area) {
    area.setEditable(false);
    area.setOpaque(false);
    area.setBackground(UIManager.getColor("Panel.background"));
  }

  /**
   * Keeps the components enabled while the button's selection differs from inverse.
   */
  public static void bindEnabled(final AbstractButton button, final boolean inverse, final Component[] components) {
    ItemListener listener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        boolean enabled = button.isSelected() != inverse;
        for (Component component : components)
          component.setEnabled(enabled);
      }
    };
    button.addItemListener(listener);
    listener.itemStateChanged(null);
  }

  public static java.awt.BorderLayout createBorderLayout() {
    return new java.awt.BorderLayout(5, 5);
  }

  /**
   * Records the binding on the component.
   */
  public static void bind(Lifespan lifespan, JComponent component, NameBinding binding) {
    component.putClientProperty(NameBinding.class, binding);
  }

  /**
   * The size of the component for the given number of columns and rows of its font.
   */
  public static java.awt.Dimension computeSize(JComponent component, int columns, int rows) {
    java.awt.FontMetrics fm = component.getFontMetrics(component.getFont() != null ? component.getFont() : UIManager.getFont("Label.font"));
    return new java.awt.Dimension(columns * fm.charWidth('m'), rows * fm.getHeight());
  }

  public static void setup(JComponent component) {
    component.setOpaque(false);
  }

  public static final String CLOSE = "Close";
  public static final String HELP = "Help";

  /**
   * Shows an HTML message near the component with the buttons.
   */
  public static void showMessage(String html, java.awt.Component near, String title, DialogButtons buttons) {
    javax.swing.JOptionPane.showOptionDialog(near, new javax.swing.JLabel(html), title, javax.swing.JOptionPane.DEFAULT_OPTION,
      javax.swing.JOptionPane.WARNING_MESSAGE, null, buttons.getButtons(), buttons.getButtons().length > 0 ? buttons.getButtons()[0] : null);
  }

  public static void setupPanel(JComponent panel) {
    panel.setOpaque(false);
  }

  /**
   * The form layout of the container, or null when it has another layout.
   */
  public static com.jgoodies.forms.layout.FormLayout getFormLayout(JComponent container) {
    java.awt.LayoutManager layout = container.getLayout();
    return layout instanceof com.jgoodies.forms.layout.FormLayout ? (com.jgoodies.forms.layout.FormLayout) layout : null;
  }

  /** The border of editor panels. */
  public static final javax.swing.border.Border PANEL_BORDER = javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5);

  public static void setupPanel(javax.swing.JPanel panel) {
    panel.setOpaque(true);
  }

  public static java.awt.Color getPanelBackground() {
    java.awt.Color color = javax.swing.UIManager.getColor("Panel.background");
    return color != null ? color : java.awt.Color.WHITE;
  }

  /** The style of split panes in editors. */
  public static final String SPLITTER_STYLE = "splitter";

  /**
   * A split pane of the two components; the first takes the given share of the space.
   */
  public static SplitContainer createSplitter(JComponent first, JComponent second, boolean horizontal, Configuration config,
    String settingName, double proportion, int dividerSize)
  {
    return new SplitContainer(first, second, horizontal, proportion);
  }

  public static void applyStyle(JComponent component, String style) {
    component.setName(style);
  }
}
