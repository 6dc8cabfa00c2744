package jira.client;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * A test on objects (page elements, forms, status codes...): subclasses say which are accepted.
 */
public abstract class ElementFilter {
  /**
   * These are shared instances, so notNull and isNull always return the same object.
   */
  private static final ElementFilter NOT_NULL = new ElementFilter() {
    public boolean isAccepted(Object object) {
      return object != null;
    }
  };

  private static final ElementFilter IS_NULL = new ElementFilter() {
    public boolean isAccepted(Object object) {
      return object == null;
    }
  };

  public abstract boolean isAccepted(Object object);

  /**
   * The first accepted object, or null.
   */
  public Object detect(Iterator iterator) {
    // A null iterator is treated as an empty one.
    if (iterator == null)
      return null;
    while (iterator.hasNext()) {
      Object o = iterator.next();
      if (isAccepted(o))
        return o;
    }
    // Null also comes back when the accepted object is itself null, as with isNull. The two cases
    // cannot be told apart.
    return null;
  }

  public Object detect(Iterable iterable) {
    return iterable == null ? null : detect(iterable.iterator());
  }

  /**
   * The accepted objects, in order.
   */
  public List filter(Iterator iterator) {
    // The result is always a new list, empty for a null source and never null.
    List result = Collections15.arrayList();
    if (iterator != null) {
      while (iterator.hasNext()) {
        Object o = iterator.next();
        if (isAccepted(o))
          result.add(o);
      }
    }
    return result;
  }

  public List filter(Iterable iterable) {
    // Casting null to Iterator selects the iterator overload, which returns an empty list.
    return iterable == null ? filter((Iterator) null) : filter(iterable.iterator());
  }

  public static ElementFilter notNull() {
    return NOT_NULL;
  }

  public static ElementFilter isNull() {
    return IS_NULL;
  }

  /**
   * Accepts the given objects (compared with equals).
   */
  public static ElementFilter inCollection(Object... objects) {
    // This is a list, so contains scans every object and uses equals. Duplicates do no harm, and
    // no objects means nothing is accepted.
    final Collection set = Collections15.arrayList();
    for (int i = 0; i < objects.length; i++)
      set.add(objects[i]);
    return new ElementFilter() {
      public boolean isAccepted(Object object) {
        return set.contains(object);
      }
    };
  }

  /**
   * This filter as a function that gives Boolean.TRUE for accepted objects.
   */
  public Function fun() {
    // Rejected objects give Boolean.FALSE, never null.
    return new Function() {
      public Object invoke(Object argument) {
        return Boolean.valueOf(isAccepted(argument));
      }
    };
  }

  /**
   * Accepts what this filter rejects.
   */
  public ElementFilter not() {
    // The negation asks this filter at every call, so it follows this filter's answers.
    final ElementFilter self = this;
    return new ElementFilter() {
      public boolean isAccepted(Object object) {
        return !self.isAccepted(object);
      }
    };
  }
}
