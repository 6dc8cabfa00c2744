// Stand-in for the host application's filter of a value model's choices: excludes the items the filter does not accept, written from its callers.
package jira.client;

public class ExcludingFilter implements ExclusionFilter {
  private final ValueModel model;
  private final ElementFilter accepted;

  public ExcludingFilter(ValueModel model, ElementFilter accepted) {
    this.model = model;
    this.accepted = accepted;
  }

  public ValueModel getModel() {
    return model;
  }

  public boolean isExcluded(Object item) {
    return !accepted.isAccepted(item);
  }
}
