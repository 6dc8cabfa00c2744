/*
 * Keeps only comments of the default, negative type; an element that is not a CommentData fails
 * the cast.
 */
package jira.client;

final class CommentDataAcceptor extends ElementFilter {
  public boolean accepts(CommentData comment) {
    return comment.isDefaultType();
  }

  public boolean isAccepted(Object element) {
    return accepts((CommentData) element);
  }
}
