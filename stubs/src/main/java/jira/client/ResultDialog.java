// Stand-in for the host application's dialog that returns the result of the pressed button, written from its callers.
package jira.client;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class ResultDialog {
  private final Configuration config;
  private Object okResult;
  private Object cancelResult;
  private boolean modal;

  public ResultDialog(Configuration config) {
    this.config = config;
  }

  public void setOkResult(Object result) {
    okResult = result;
  }

  public void setCancelResult(Object result) {
    cancelResult = result;
  }

  public void makeModal() {
    modal = true;
  }

  /**
   * Shows the content; OK gives the OK result, Cancel the cancel result, closing gives null. The
   * dialog manager's answerer, if it has one, answers instead.
   */
  public Object showForResult(String title, JComponent content) {
    DialogManager.Answerer answerer = DialogManager.getAnswerer(config);
    if (answerer != null)
      return answerer.answer(title, content, okResult, cancelResult);
    // without a display nobody can answer: as if the dialog were closed
    if (java.awt.GraphicsEnvironment.isHeadless())
      return null;
    int answer = JOptionPane.showConfirmDialog(null, content, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (answer == JOptionPane.OK_OPTION)
      return okResult;
    if (answer == JOptionPane.CANCEL_OPTION)
      return cancelResult;
    return null;
  }
}
