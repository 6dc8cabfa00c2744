// Stand-in for the maker's item database library (com.almworks.items.util): helpers over attributes, written from its callers.
package com.almworks.items.util;

import com.almworks.items.api.DBAttribute;

import java.util.Collection;
import java.util.HashSet;

import jira.client.Equality;

import org.almworks.util.Util;

public class DatabaseUtil {
  private DatabaseUtil() {
  }

  /**
   * Equality of two values of an attribute: set values are equal with the same members in any order.
   */
  public static class DBAttributeEquality extends Equality {
    private final DBAttribute attribute;

    public DBAttributeEquality(DBAttribute attribute) {
      this.attribute = attribute;
    }

    public boolean areEqual(Object a, Object b) {
      if (attribute.getComposition() == DBAttribute.ScalarComposition.SET && a instanceof Collection && b instanceof Collection)
        return new HashSet((Collection) a).equals(new HashSet((Collection) b));
      return Util.equals(a, b);
    }
  }
}
