/*
 * Asks the user for corrected JIRA credentials after a login was rejected. askCredentials shows
 * the panel in a modal dialog whose OK and Cancel results are TRUE and FALSE, prefilled with the
 * rejected username and password, an explanation of the failure and a link to the connection. The
 * caller's StringBuffers and one-element boolean array act as output parameters, written only when
 * OK is pressed. The panel itself is laid out by hand with a FormLayout.
 */
package jira.client;

import com.intellij.uiDesigner.core.SupportCode;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class LoginDialog {
  private JPanel panel;
  private JTextField usernameField;
  private JPasswordField passwordField;
  private JCheckBox useAccountCheckBox;
  private JTextArea messageArea;
  private ConnectionLink connectionButton;

  public LoginDialog() {
    buildUi();
    // buildUi must run first because the binding needs the checkbox and fields it creates.
    linkCredentialFields();
  }

  /**
   * Returns true only when OK was pressed; then anon[0] is set, and user and pass are overwritten
   * only if account credentials stay selected. On cancel, or when the user switches to anonymous,
   * the buffers keep their incoming text.
   */
  public static boolean askCredentials(DialogManager ui, StringBuffer user, StringBuffer pass, boolean[] anon, AuthException problem, String connectionURL, String repository) {
    ResultDialog dialog = new ResultDialog(ui.getConfig("askCredentials"));
    dialog.setOkResult(Boolean.TRUE);
    dialog.setCancelResult(Boolean.FALSE);
    dialog.makeModal();
    final LoginDialog d = new LoginDialog();
    d.showLoginError(user.toString(), pass.toString(), problem);
    d.connectionButton.setUrl(connectionURL);
    d.connectionButton.setLinkText(repository);
    d.connectionButton.setOpenOnClick(true);
    Boolean accepted = (Boolean) dialog.showForResult("Please Enter Correct JIRA Credentials", d.getPanel());
    // A null result counts the same as FALSE.
    boolean rv = accepted != null && accepted;
    if (rv) {
      anon[0] = !d.isUseAccountCredentials();
      if (!anon[0]) {
        user.setLength(0);
        user.append(d.getUsername());
        pass.setLength(0);
        pass.append(d.getPassword());
      }
    }
    return rv;
  }

  private void showLoginError(String user, String pass, AuthException e) {
    // Account mode is always preselected, whatever mode was used before.
    useAccountCheckBox.setSelected(true);
    usernameField.setText(user);
    passwordField.setText(pass);
    // A CAPTCHA failure gets its own instructions, asking for a browser login first; both texts
    // end with the exception's message.
    String text = e instanceof CaptchaLoginException
      ? "CAPTCHA: server reported multiple failed login attempts. Please open web browser and log in using correct username and password, then enter correct username and password here and press OK.\n\nProblem details: " + e.getMessage()
      : "Server did not accept your username and password. Probably they have changed. Please enter correct username and password. You can also switch to anonymous mode.\n\nProblem details: " + e.getMessage();
    messageArea.setText(text);
    BindingUtil.setupReadOnlyText(messageArea);
  }

  private void linkCredentialFields() {
    // Ties the enabled state of both credential fields to the account checkbox.
    BindingUtil.bindEnabled(useAccountCheckBox, false, new Component[] {usernameField, passwordField});
  }

  private String getPassword() {
    return passwordField.getText();
  }

  private String getUsername() {
    return usernameField.getText();
  }

  public JComponent getPanel() {
    return panel;
  }

  public boolean isUseAccountCredentials() {
    return useAccountCheckBox.isSelected();
  }

  /**
   * Lays out three columns, labels, a 4dlu gap and a growing field column, over nine rows whose
   * odd rows hold, top to bottom, the connection link, the checkbox, the username, the password
   * and the message area; even rows are 4dlu gaps and only the last row grows.
   */
  private void buildUi() {
    panel = new JPanel();
    panel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow",
      "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow"));
    JLabel usernameLabel = new JLabel();
    usernameLabel.setText("Username:");
    usernameLabel.setDisplayedMnemonic('N');
    // Index 4 underlines the 'n' in "Username", matching the mnemonic N.
    SupportCode.setDisplayedMnemonicIndex(usernameLabel, 4);
    panel.add(usernameLabel,
      new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    usernameField = new JTextField();
    panel.add(usernameField,
      new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel passwordLabel = new JLabel();
    passwordLabel.setText("Password:");
    passwordLabel.setDisplayedMnemonic('P');
    SupportCode.setDisplayedMnemonicIndex(passwordLabel, 0);
    panel.add(passwordLabel,
      new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    passwordField = new JPasswordField();
    panel.add(passwordField,
      new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    useAccountCheckBox = new JCheckBox();
    useAccountCheckBox.setText("Use account credentials");
    useAccountCheckBox.setMnemonic('U');
    SupportCode.setDisplayedMnemonicIndex(useAccountCheckBox, 0);
    // Spans all three columns of row 3.
    panel.add(useAccountCheckBox,
      new CellConstraints(1, 3, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JScrollPane scrollPane = new JScrollPane();
    panel.add(scrollPane,
      new CellConstraints(1, 9, 3, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    messageArea = new JTextArea();
    // 50 columns by 7 rows set the area's preferred size; word wrapping keeps long messages within
    // that width.
    messageArea.setColumns(50);
    messageArea.setEditable(false);
    messageArea.setWrapStyleWord(true);
    messageArea.setRows(7);
    messageArea.setLineWrap(true);
    scrollPane.setViewportView(messageArea);
    connectionButton = new ConnectionLink();
    ((AbstractButton) connectionButton).setHorizontalAlignment(2);
    panel.add(connectionButton,
      new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel connectionLabel = new JLabel();
    connectionLabel.setText("Connection:");
    panel.add(connectionLabel,
      new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    // With setLabelFor, each label's mnemonic moves focus to its field.
    usernameLabel.setLabelFor(usernameField);
    passwordLabel.setLabelFor(passwordField);
  }

  /**
   * Returns the same panel as getPanel.
   */
  public JComponent getView() {
    return panel;
  }

}
