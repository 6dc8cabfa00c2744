// Stand-in for the host application's registry of text annotators, written from its callers.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class AnnotatorRegistry {
  public static final Role<AnnotatorRegistry> ROLE = Role.create("annotatorRegistry", AnnotatorRegistry.class);

  private final List<TextAnnotator> annotators = Collections15.arrayList();

  public AnnotatorRegistry() {
  }

  public synchronized void addAnnotator(TextAnnotator annotator) {
    annotators.add(annotator);
  }

  /**
   * Runs every annotator over the text, in the order they were added.
   */
  public void annotate(AnnotatedText text) {
    List<TextAnnotator> list;
    synchronized (this) {
      list = Collections15.arrayList(annotators);
    }
    for (TextAnnotator annotator : list)
      annotator.annotate(text);
  }
}
