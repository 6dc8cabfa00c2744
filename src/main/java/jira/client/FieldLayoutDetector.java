/*
 * Accepts a candidate FieldLocator only when that locator finds the named input inside the given
 * element; IssueFormModel passes its candidate locators to detect and casts the result.
 */
package jira.client;

import org.jdom.Element;

class FieldLayoutDetector extends ElementFilter {
  final Element element;
  final String fieldName;
  final IssueFormModel owner;

  FieldLayoutDetector(IssueFormModel owner, Element element, String fieldName) {
    this.owner = owner;
    this.element = element;
    this.fieldName = fieldName;
  }

  public boolean isPresent(FieldLocator fl) {
    return fl.find(element, fieldName) != null;
  }

  @Override
  public boolean isAccepted(Object e) {
    return isPresent((FieldLocator) e);
  }
}
