/*
 * Element filter that accepts elements whose trimmed text equals ERRORS in any letter case.
 * WatchVoteAction runs it over bold elements to find the header above an error list.
 */
package jira.client;

import org.jdom.Element;

class ErrorsElementFilter extends ElementFilter {
  final WatchVoteAction owner;

  ErrorsElementFilter(WatchVoteAction watchVoteAction) {
    owner = watchVoteAction;
  }

  public boolean isErrorsElement(Element element) {
    // <b>ERRORS</b>
    return "ERRORS".equalsIgnoreCase(element.getTextTrim());
  }

  @Override
  public boolean isAccepted(Object object) {
    // The cast assumes only jdom Elements are offered to this filter; anything else fails with
    // ClassCastException.
    Element element = (Element) object;
    return isErrorsElement(element);
  }
}
