// Stand-in for the host application's iterable helpers: plain loops over the given iterables.
package jira.client;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.almworks.util.Collections15;

public class IterableUtils {
  private IterableUtils() {
  }

  /**
   * The first element, or null when there is none.
   */
  public static Object first(Iterable iterable) {
    if (iterable == null)
      return null;
    Iterator ii = iterable.iterator();
    return ii.hasNext() ? ii.next() : null;
  }

  /**
   * The elements for which the function gives Boolean.TRUE, computed when iterated.
   */
  public static <T> Iterable<T> filter(final Iterable<T> iterable, final Function predicate) {
    return new Iterable<T>() {
      public Iterator<T> iterator() {
        java.util.List<T> result = org.almworks.util.Collections15.arrayList();
        for (T element : iterable) {
          if (Boolean.TRUE.equals(predicate.invoke(element)))
            result.add(element);
        }
        return result.iterator();
      }
    };
  }

  /**
   * The function's result for each element, computed when iterated.
   */
  public static <R> Iterable<R> map(final Iterable iterable, final Function function) {
    return new Iterable<R>() {
      @SuppressWarnings("unchecked")
      public Iterator<R> iterator() {
        java.util.List<R> result = org.almworks.util.Collections15.arrayList();
        for (Object element : iterable)
          result.add((R) function.invoke(element));
        return result.iterator();
      }
    };
  }

  /**
   * outer(inner(x)).
   */
  public static Function compose(final Function outer, final Function inner) {
    return new Function() {
      public Object invoke(Object argument) {
        return outer.invoke(inner.invoke(argument));
      }
    };
  }

  /**
   * The elements the filter accepts, in order.
   */
  public static java.util.List filter(Iterable iterable, ElementFilter filter) {
    return filter.filter(iterable);
  }

  public static boolean isEmpty(Iterable iterable) {
    return iterable == null || !iterable.iterator().hasNext();
  }

  /**
   * True when the iterable has more than count elements.
   */
  public static boolean hasMoreThan(Iterable iterable, int count) {
    if (iterable == null)
      return false;
    int n = 0;
    for (Iterator ii = iterable.iterator(); ii.hasNext(); ii.next()) {
      if (++n > count)
        return true;
    }
    return false;
  }

  /**
   * The elements that the filter accepts, in order.
   */
  public static <T> List<T> select(Iterable<T> iterable, ElementFilter filter) {
    List<T> result = Collections15.arrayList();
    if (iterable != null) {
      for (T t : iterable) {
        if (filter.isAccepted(t))
          result.add(t);
      }
    }
    return result;
  }

  public static <R> Iterable<R> convert(Iterable iterable, FieldKeyRef<R> function) {
    return convertAll(iterable, function);
  }

  public static <R> List<R> convertAll(Iterable iterable, FieldKeyRef<R> function) {
    List<R> result = Collections15.arrayList();
    if (iterable != null) {
      for (Object o : iterable)
        result.add(function.convert(o));
    }
    return result;
  }

  /**
   * The elements of all the iterables, each once, in the order of first appearance.
   */
  public static Iterable union(Iterable[] iterables) {
    Set result = new LinkedHashSet();
    for (int i = 0; i < iterables.length; i++) {
      if (iterables[i] != null) {
        for (Object o : iterables[i])
          result.add(o);
      }
    }
    return result;
  }

  /**
   * A live view of the elements of the iterables that the function gives for each element of the
   * outer one (null gives none). Removing through its iterator removes from the inner iterable.
   */
  public static Iterable flatten(final Iterable outer, final FieldKeyRef toIterable) {
    return new Iterable() {
      public Iterator iterator() {
        final Iterator outerIt = outer.iterator();
        return new Iterator() {
          private Iterator current;
          private Iterator last;

          public boolean hasNext() {
            while (current == null || !current.hasNext()) {
              if (!outerIt.hasNext())
                return false;
              Iterable inner = (Iterable) toIterable.convert(outerIt.next());
              current = inner == null ? null : inner.iterator();
            }
            return true;
          }

          public Object next() {
            if (!hasNext())
              throw new NoSuchElementException();
            last = current;
            return current.next();
          }

          public void remove() {
            if (last == null)
              throw new IllegalStateException();
            last.remove();
            last = null;
          }
        };
      }
    };
  }

  /**
   * A live view of the elements the filter accepts.
   */
  public static Iterable convert(Iterable iterable, ElementFilter filter) {
    return filter(iterable, filter.fun());
  }
}
