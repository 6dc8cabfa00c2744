// Stand-in for the host application's link button showing a connection address, written from its callers.
package jira.client;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JButton;

public class ConnectionLink extends JButton {
  private String url;
  private boolean openOnClick;

  public ConnectionLink() {
    setBorderPainted(false);
    setContentAreaFilled(false);
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (openOnClick && url != null && Desktop.isDesktopSupported()) {
          try {
            Desktop.getDesktop().browse(new URI(url));
          } catch (Exception ex) {
            // nothing to open
          }
        }
      }
    });
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setLinkText(String text) {
    setText(text);
  }

  public void setOpenOnClick(boolean openOnClick) {
    this.openOnClick = openOnClick;
  }
}
