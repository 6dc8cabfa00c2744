package jira.client;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.almworks.integers.LongIterator;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.util.BadUtil;
import org.almworks.util.Collections15;

/**
 * Splits a local query constraint into server queries, each a set of criteria that must all hold.
 */
class ConstraintSplitter {
  /** The host's text constraint: each word required in the summary, description, comments or environment. */
  private static final ConstraintHandler TEXT = new ConstraintHandler() {
    public boolean matches(Constraint constraint) {
      return Constraints.cast(TextConstraint.KEY, constraint) != null;
    }

    // the server has no search for issues without the words
    public boolean apply(SearchContext context, Constraint constraint, boolean negation) {
      if (negation || !matches(constraint))
        return false;
      SearchCriterion text = SearchQueries.forTextWithFilter(((TextConstraint) constraint).getWords(), true,
        Arrays.asList(IssueField.summary, IssueField.description, IssueField.comments, IssueField.environment));
      if (text != null)
        context.addConstraint(text);
      return true;
    }
  };

  /**
   * Empty when the constraint sets no server criteria, matches nothing or cannot be sent.
   */
  public static List split(DBReader reader, Constraint constraint, IssueSource connection) {
    List searches = searches(reader, constraint, connection, null);
    List result = Collections15.arrayList();
    if (searches == null)
      return result;
    for (Iterator it = searches.iterator(); it.hasNext();) {
      SearchContext search = (SearchContext) it.next();
      // one search without criteria asks for every issue
      if (!search.hasRestrictions())
        return Collections.emptyList();
      result.add(search.buildConstraints());
    }
    return result;
  }

  /**
   * One search per operand of an OR (an AND of ORs is spread into an OR of ANDs); an AND applies
   * each operand to one search. Searches that match nothing are left out. Null when a part of the
   * constraint is of no kind the handlers take (the first such search's unknown parts go to
   * unknownParts when given).
   */
  public static List searches(DBReader reader, Constraint constraint, IssueSource connection, List unknownParts) {
    List handlers = handlers(reader, connection.getConnectionItem());
    List result = Collections15.arrayList();
    for (Iterator it = disjunction(constraint, false).iterator(); it.hasNext();) {
      SearchContext search = new SearchContext(reader, connection);
      for (Iterator hi = handlers.iterator(); hi.hasNext();)
        search.addHandler((ConstraintHandler) hi.next());
      for (Iterator ci = ((List) it.next()).iterator(); ci.hasNext();)
        search.applyConstraint((Constraint) ci.next());
      if (!search.getUnknown().isEmpty()) {
        if (unknownParts != null)
          unknownParts.addAll(search.getUnknown());
        return null;
      }
      if (!search.isEmptyResult())
        result.add(search);
    }
    return result;
  }

  /**
   * The constraint as an OR of ANDs: a list of operand lists. Negations are moved onto the
   * operands (not (a and b) = not a or not b).
   */
  private static List disjunction(Constraint constraint, boolean negated) {
    NegationConstraint negation = (NegationConstraint) Constraints.cast(NegationConstraint.KEY, constraint);
    if (negation != null)
      return disjunction(negation.getOperand(), !negated);
    boolean and = Constraints.cast(CompositeConstraint.AND, constraint) != null;
    if (!and && Constraints.cast(CompositeConstraint.OR, constraint) == null) {
      List single = Collections15.arrayList();
      single.add(negated ? new NegationConstraint(constraint) : constraint);
      return Collections.singletonList(single);
    }
    List operands = ((CompositeConstraint) constraint).getOperands();
    List result = Collections15.arrayList();
    if (and != negated) {
      // an AND: each operand's alternatives combined with those of the operands before it
      result.add(Collections15.arrayList());
      for (Iterator it = operands.iterator(); it.hasNext();) {
        List alternatives = disjunction((Constraint) it.next(), negated);
        List combined = Collections15.arrayList();
        for (Iterator ri = result.iterator(); ri.hasNext();) {
          List before = (List) ri.next();
          for (Iterator ai = alternatives.iterator(); ai.hasNext();) {
            List both = Collections15.arrayList(before);
            both.addAll((List) ai.next());
            combined.add(both);
          }
        }
        result = combined;
      }
    } else {
      for (Iterator it = operands.iterator(); it.hasNext();)
        result.addAll(disjunction((Constraint) it.next(), negated));
    }
    return result;
  }

  /**
   * The handlers of local query constraints in the order they are tried: the flag and connection
   * handlers, the issue's fields, text and dates, then the connection's decimal and date custom fields.
   */
  static List handlers(DBReader reader, long connectionItem) {
    List handlers = Collections15.arrayList();
    handlers.add(ConstraintHandler.FLAG_HANDLER);
    handlers.add(ConstraintHandler.CONNECTION_HANDLER);
    handlers.add(ValueConstraint.STATUS);
    handlers.add(ValueConstraint.TYPE);
    handlers.add(ValueConstraint.PRIORITY);
    handlers.add(ValueConstraint.RESOLUTION);
    handlers.add(ValueConstraint.COMPONENTS);
    handlers.add(ValueConstraint.VERSIONS);
    handlers.add(ValueConstraint.FIXED_VERSIONS);
    handlers.add(ValueConstraint.PROJECT);
    handlers.add(TEXT);
    handlers.add(DateConstraint.FIRST_DATE);
    handlers.add(DateConstraint.SECOND_DATE);
    handlers.add(DateConstraint.THIRD_DATE);
    handlers.add(DateConstraint.FOURTH_DATE);
    for (LongIterator ii : FieldAttributes.itemsFor(reader, connectionItem)) {
      Item field = ItemLookup.load(reader, ii.value());
      DBAttribute attribute = BadUtil.getAttribute(reader, (Long) field.getValue(FieldAttributes.fieldItemRef));
      Class scalar = attribute == null || attribute.getComposition() != DBAttribute.ScalarComposition.SCALAR ? null
        : attribute.getScalarClass();
      ConstraintFactory factory = scalar == BigDecimal.class ? DecimalConstraint.FACTORY
        : scalar == Date.class ? DateConstraint.FACTORY : null;
      DateRange made = factory == null ? null : factory.create(field);
      if (made != null && made.getFirst() != null)
        handlers.add(made.getFirst());
    }
    return handlers;
  }
}
