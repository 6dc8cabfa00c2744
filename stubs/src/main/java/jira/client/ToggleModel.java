// Stand-in for the host application's on/off view toggle, written from its callers.
package jira.client;

public class ToggleModel {
  private final Class modeClass;
  private boolean on;

  public ToggleModel(Class modeClass) {
    this.modeClass = modeClass;
  }

  public Class getModeClass() {
    return modeClass;
  }

  public synchronized boolean isOn() {
    return on;
  }

  public synchronized void setOn(boolean on) {
    this.on = on;
  }
}
