/*
 * Immutable holder of the two texts and the node that make up a RefDescriptor.
 */
package jira.client;

class RefData implements RefDescriptor {
  private final String firstText;
  private final String secondText;
  private final RefNode node;

  public RefData(String firstText, String secondText, RefNode node) {
    this.firstText = firstText;
    this.secondText = secondText;
    this.node = node;
  }

  @Override
  public String getSecondText() {
    return secondText;
  }

  @Override
  public String getFirstText() {
    return firstText;
  }

  @Override
  public RefNode getNode() {
    return node;
  }
}
