/*
 * Turns a single- or multi-value constraint on one database attribute into search criteria. Both
 * apply and matches go through extractValues, which returns null when the constraint is of another
 * kind or names another attribute, so the handler declines it. In apply, null entries are dropped.
 * Non-positive ids mean "empty value" and are routed to the optional emptySearch criterion. The
 * remaining positive ids go to the subclass's applyValues.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

public abstract class AttributeConstraint implements ConstraintHandler {
  private final DBAttribute attribute;
  /**
   * Criterion added for non-positive ids; when it is null such ids cannot be searched, and matches
   * reports false for any constraint that contains them.
   */
  private final SearchCriterion emptySearch;

  public AttributeConstraint(DBAttribute attribute, SearchCriterion emptySearch) {
    this.attribute = attribute;
    this.emptySearch = emptySearch;
  }

  public final boolean apply(SearchContext searchContext, Constraint constraint, boolean negation) {
    List<Long> objects = extractValues(constraint);

    if (objects == null)
      return false;

    if (objects.isEmpty())
      // any group is allowed - filter not necessary
      return true;

    // Copied so the loop can remove entries; a single-value constraint yields an immutable
    // singleton list.
    List l = Collections15.arrayList(objects);

    boolean hasNull = false;
    for (Iterator ii = l.iterator(); ii.hasNext();) {
      Long group = (Long) ii.next();
      if (group == null) {
        ii.remove();
      } else if (group <= 0) {
        hasNull = true;
        // non-positive value requests a search for empty values
        ii.remove();
      }
    }

    // Under negation the empty-value criterion is not added, so negated values [0, 5] pass only
    // [5] on to applyValues.
    if (hasNull) {
      if (emptySearch == null) {
        DebugLog.warn("Empty search not supported for", attribute, constraint);
      } else if (!negation) {
        searchContext.addConstraint(emptySearch);
      }
    }

    // If only null or non-positive ids were given, e.g. [null, 0], the list is now empty and
    // applyValues is skipped, yet the constraint still counts as handled.
    if (!l.isEmpty()) {
      applyValues(searchContext, l, negation);
    }
    return true;
  }

  public final boolean matches(Constraint constraint) {
    List<Long> values = extractValues(constraint);
    if (values == null)
      return false;
    if (emptySearch != null)
      // can handle empty objects
      return true;
    for (Long value : values) {
      if (value == null || value <= 0)
        // empty values cannot be handled
        return false;
    }
    return true;
  }

  /**
   * Tries a multi-value constraint first and then a single-value one. Returns null unless the
   * constraint's attribute equals this handler's attribute, and an empty list when the values are
   * null.
   */
  private List extractValues(Constraint constraint) {
    DBAttribute candidate = null;
    List<Long> objects = null;
    MultiValueConstraint ones = (MultiValueConstraint) Constraints.cast(MultiValueConstraint.KEY, constraint);
    if (ones != null) {
      candidate = ones.getAttribute();
      objects = ones.getValues();
    } else {
      SingleValueConstraint sings = (SingleValueConstraint)Constraints.cast(SingleValueConstraint.KEY, constraint);
      if (sings != null) {
        candidate = sings.getAttribute();
        objects = Collections.singletonList(sings.getValue());
      }
    }

    if (candidate == null || !attribute.equals(candidate))
      return null;
    objects = Util.NN(objects, Collections.<Long>emptyList());
    return objects;
  }

  protected DBAttribute getAttribute() {
    return attribute;
  }

  protected abstract void applyValues(SearchContext context, List values, boolean negation);
}
