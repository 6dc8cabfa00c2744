// Stand-in for the host application's query constraint: text search in attributes.
package jira.client;

import java.util.List;

import org.almworks.util.TypedKey;

public class TextConstraint implements Constraint {
  public static final TypedKey<TextConstraint> KEY = TypedKey.create("text");

  private final List<String> words;

  public TextConstraint(List<String> words) {
    this.words = words;
  }

  public TypedKey getType() {
    return KEY;
  }

  public List<String> getWords() {
    return words;
  }

  public String toString() {
    return "text " + words;
  }
}
