// Stand-in for the host application's optional features of a provider, written from its callers.
package jira.client;

public class ProviderFeatures {
  /** No optional features. */
  public static final ProviderFeatures DEFAULT = new ProviderFeatures();

  private ProviderFeatures() {
  }
}
