/*
 * Builds the Swing form for attaching typed or pasted text, with fields for the attachment name,
 * the encoding and the text. The create factory restores the last name from the configuration and
 * saves each later edit through AttachmentNameSaver. AttachmentPanel calls focusAndPaste when the
 * form is first shown, which fills the text area from the clipboard.
 */
package jira.client;

import com.intellij.uiDesigner.core.SupportCode;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.almworks.util.detach.Lifespan;

class AttachmentForm implements FormComponent {
  /**
   * AttachmentNameSaver writes the name under this same key, and create reads it back.
   */
  public static final String ATTACHMENT_NAME_KEY = "attachmentName";
  private JTextArea textArea;
  private JPanel formPanel;
  JTextField nameField;
  private ComboBoxField encodingCombo;
  private JLabel pasteLabel;
  private final JPanel rootPanel;

  /**
   * buildUi must run first, because it creates formPanel, textArea and pasteLabel, which the lines
   * below use.
   */
  private AttachmentForm() {
    buildUi();
    rootPanel = new AttachmentPanel(this, new BorderLayout());
    rootPanel.add(formPanel, BorderLayout.CENTER);
    TextComponentHelper.setupTextArea(textArea);
    pasteLabel.putClientProperty("UIUtil.setDefaultLabelAlignment", false);
  }

  /**
   * The name is restored, with an empty default, before the change listener is registered. This
   * way the restore itself is never saved back.
   */
  public static AttachmentForm create(Lifespan lifespan, Configuration state, DefaultCharset defaultCharset) {
    AttachmentForm form = new AttachmentForm();
    CharsetComboSupport.setup(lifespan, form.encodingCombo, Charset.availableCharsets(), state, defaultCharset, null);
    form.nameField.setText(state.getSetting(ATTACHMENT_NAME_KEY, ""));
    BindingUtil.onTextChange(lifespan, form.nameField, new AttachmentNameSaver(state, form));
    BindingUtil.setupDialogPanel(form.rootPanel);
    return form;
  }

  /**
   * Pasting happens before focus moves to the name field, so the user can rename the attachment
   * right away; selectAll lets typing replace the restored name.
   */
  final void focusAndPaste() {
    pasteFromClipboard();
    nameField.requestFocusInWindow();
    nameField.selectAll();
  }

  public void release() {
  }



  public JComponent getComponent() {
    return rootPanel;
  }

  public JTextField getNameField() {
    return nameField;
  }

  /**
   * Lines end with "\n" inside the text area, and are converted to
   * ConversionSettings.LINE_SEPARATOR only when the text is handed out.
   */
  public String getText() {
    String text = textArea.getText();
    text = TextUtil.convertLineSeparators(text, ConversionSettings.LINE_SEPARATOR);
    return text;
  }

  /**
   * Checks the raw text, so text made only of whitespace still counts as text.
   */
  public boolean hasText() {
    return !textArea.getText().isEmpty();
  }

  /**
   * May return null when nothing is selected; AttachAction.checkEnabled relies on this check.
   */
  public Charset getCharset() {
    return (Charset)ValueUtil.unwrap(encodingCombo.getModel().getSelection());
  }

  public void saveState(UpdateRequest model) {
    model.watchModel(encodingCombo.getModel());
    model.watchDocument(textArea.getDocument());
  }

  /**
   * The text area is left unchanged when there is no clipboard, when the clipboard has no string
   * flavor, or when reading it fails.
   */
  public void pasteFromClipboard() {
    Transferable clipboard = ClipboardUtil.getContents(false);
    String clipboardText;
    try {
      clipboardText = clipboard == null ? null : (String) clipboard.getTransferData(DataFlavor.stringFlavor);
    } catch (UnsupportedFlavorException e) {
      return;
    } catch (IOException e) {
      return;
    }
    if (clipboardText != null)
      setText(clipboardText);
  }

  /**
   * Normalizes line separators to "\n" before the text is placed in the text area.
   */
  private void setText(String text) {
    text = TextUtil.convertLineSeparators(text, "\n");
    textArea.setText(text);
  }

  /**
   * The layout has three columns: labels, a 4dlu gap, and a growing field. It has seven rows:
   * name, gap, encoding, gap, paste label, gap, and the text area, which takes the leftover
   * height.
   */
  private void buildUi() {
    formPanel = new JPanel();
    formPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow",
      "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow"));
    final JScrollPane scrollPane1 = new JScrollPane();
    // The text area sits in row 7 and spans all three columns.
    formPanel.add(scrollPane1, new CellConstraints(1, 7, 3, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    textArea = new JTextArea();
    scrollPane1.setViewportView(textArea);
    final JLabel label1 = new JLabel();
    label1.setText("Attachment Name:");
    label1.setDisplayedMnemonic('N');
    // Index 11 of "Attachment Name:" is the 'N' of "Name", which matches the mnemonic 'N'.
    SupportCode.setDisplayedMnemonicIndex(label1, 11);
    formPanel.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    nameField = new JTextField();
    formPanel.add(nameField, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    pasteLabel = new JLabel();
    pasteLabel.setText("Type or paste text here");
    pasteLabel.setDisplayedMnemonic('T');
    SupportCode.setDisplayedMnemonicIndex(pasteLabel, 0);
    formPanel.add(pasteLabel, new CellConstraints(1, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel label2 = new JLabel();
    label2.setText("Encoding:");
    label2.setDisplayedMnemonic('E');
    SupportCode.setDisplayedMnemonicIndex(label2, 0);
    formPanel.add(label2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    encodingCombo = new ComboBoxField();
    formPanel.add(encodingCombo, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    label1.setLabelFor(nameField);
    pasteLabel.setLabelFor(textArea);
    label2.setLabelFor(encodingCombo);
  }

  public JComponent getFormPanel() {
    return formPanel;
  }
}
