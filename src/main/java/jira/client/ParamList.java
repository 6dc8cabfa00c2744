/*
 * Search criterion that holds parallel arrays of keys and values, read back by index from 0 to
 * size() minus one.
 */
package jira.client;

import java.util.Arrays;

import org.almworks.util.Collections15;

public class ParamList extends SearchCriterion {
  private final String[] keys;
  private final String[] values;

  /**
   * These asserts run only when assertions are enabled; they require non-null arrays of equal,
   * non-zero length.
   */
  public ParamList(String[] keys, String[] values) {
    assert keys != null;
    assert values != null;
    assert keys.length > 0;
    assert keys.length == values.length : Arrays.asList(keys) + " " + Arrays.asList(values);
    this.keys = Collections15.arrayCopy(keys);
    this.values = Collections15.arrayCopy(values);
  }

  public int size() {
    return values.length;
  }

  /**
   * Without assertions, an out-of-range index throws ArrayIndexOutOfBoundsException.
   */
  public String keyAt(int index) {
    assert 0 <=index && index < size() : index;
    return keys[index];
  }

  public String valueAt(int index) {
    assert 0 <= index && index < size() : index;
    return values[index];
  }
}
