// Stand-in for the host application's setup of a charset chooser that remembers the choice, written from its callers.
package jira.client;

import java.nio.charset.Charset;
import java.util.Map;

import org.almworks.util.detach.Lifespan;

public class CharsetComboSupport {
  private static final String CHARSET_KEY = "charset";

  /**
   * Fills the combo with the charsets (wrapped) and selects the remembered one, else the default.
   */
  public static void setup(Lifespan lifespan, ComboBoxField combo, Map<String, Charset> charsets, Configuration state,
    DefaultCharset defaultCharset, Object extra)
  {
    ComboBoxField.SelectionModel model = combo.getModel();
    String remembered = state == null ? null : state.getSetting(CHARSET_KEY, (String) null);
    Object selected = null;
    for (Charset charset : charsets.values()) {
      ValueUtil.Wrapped item = new ValueUtil.Wrapped(charset, charset.displayName());
      model.addElement(item);
      if (charset.name().equals(remembered) || (remembered == null && defaultCharset != null && charset.equals(defaultCharset.getCharset())))
        selected = item;
    }
    if (selected != null)
      model.setSelectedItem(selected);
  }
}
