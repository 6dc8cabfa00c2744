/*
 * Search criterion that pairs a name with a set of text values.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.almworks.util.Collections15;

public class TextSearch extends SearchCriterion {
  private final String name;
  private final Set values;

  /**
   * Duplicates in the given values collapse because they are held in a Set; getValues returns a
   * read-only view.
   */
  TextSearch(String name, Collection values) {
    this.name = name;
    this.values = Collections15.hashSet(values);
  }

  public String getName() {
    return name;
  }

  public Set getValues() {
    return Collections.unmodifiableSet(values);
  }
}
