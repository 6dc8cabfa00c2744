/*
 * An item view for one issue that passes its settings to the base view and keeps the UI context,
 * item schema and view services it was built with, unchanged, for callers to read.
 */
package jira.client;

/**
 * The component that shows one JIRA issue.
 */
public class IssueViewComponent extends ItemViewComponent {
  private final UiContext context;
  private final ItemSchema schema;
  private final ViewServices services;

  public IssueViewComponent(SettingsNode settings, UiContext context, ItemSchema schema, ViewServices services) {
    super(settings);
    this.context = context;
    this.schema = schema;
    this.services = services;
  }

  public UiContext getContext() {
    return context;
  }

  public ItemSchema getSchema() {
    return schema;
  }

  public ViewServices getServices() {
    return services;
  }
}
