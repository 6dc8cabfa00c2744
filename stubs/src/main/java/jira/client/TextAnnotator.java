// Stand-in for the host application's text annotator (adds links to shown text), written from its callers.
package jira.client;

public interface TextAnnotator {
  void annotate(AnnotatedText text);
}
