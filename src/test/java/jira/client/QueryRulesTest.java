/*
 * Unit-checks how SearchContext turns local constraints into server criteria through handlers. It
 * covers decimal bounds, negated date bounds, negated TRUE and id intersection, plus the day
 * rounding of DateBucketCalculator. Each test gets a fresh context over an empty Database and a
 * proxy IssueSource.
 */
package jira.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.Database;
import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.junit.Test;

import static org.junit.Assert.*;

public class QueryRulesTest {
  /** A source whose only known facts are its connection item (7) and its issue ids. */
  private static SearchContext context(final Set jiraIds) {
    // The proxy answers getConnectionItem with 7 and every other method with jiraIds, which may be
    // null.
    IssueSource source = (IssueSource) Proxy.newProxyInstance(IssueSource.class.getClassLoader(),
      new Class[] {IssueSource.class}, new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) {
          return method.getName().equals("getConnectionItem") ? (Object) 7L : jiraIds;
        }
      });
    return new SearchContext(new Database().reader(), source);
  }

  @Test
  public void decimalBoundsBecomeFieldSuffixesAndNegationAddsNothing() {
    DBAttribute<BigDecimal> cf = DBAttribute.create("cf:10", BigDecimal.class);
    SearchContext context = context(null);
    context.addHandler(new DecimalConstraint(cf, "customfield_10"));
    // GREATER_OR_EQUAL 1E+3 must come out as key "customfield_10:greaterThan" with the plain value
    // "1000", not the exponent form.
    context.applyConstraint(new DecimalConstraintKey(cf, DecimalConstraintKey.GREATER_OR_EQUAL, new BigDecimal("1E+3")));
    ParamList param = (ParamList) context.buildConstraints().iterator().next();
    assertEquals("customfield_10:greaterThan", param.keyAt(0));
    assertEquals("1000", param.valueAt(0));

    SearchContext negated = context(null);
    negated.addHandler(new DecimalConstraint(cf, "customfield_10"));
    // A negated LESS bound yields no criterion at all, rather than an inverted bound.
    negated.applyConstraint(new NegationConstraint(new DecimalConstraintKey(cf, DecimalConstraintKey.LESS, BigDecimal.ONE)));
    assertTrue(negated.buildConstraints().isEmpty());
  }

  @Test
  public void negatedDateBoundMovesOneDayAndFlips() {
    SearchContext context = context(null);
    context.addHandler(DateConstraint.FIRST_DATE);
    // The date is day 10 after the epoch; a negated AFTER becomes SEARCH_BEFORE at about day 9,
    // and the check allows one hour of slack.
    Date date = new Date(10L * 24 * 3600 * 1000);
    context.applyConstraint(new NegationConstraint(new DateMarkerConstraint(DateMarkerConstraint.AFTER, ItemAttributes.CREATED, date)));
    DateFilter filter = (DateFilter) context.buildConstraints().iterator().next();
    assertEquals(DateSearchMode.SEARCH_BEFORE, filter.getDirection());
    assertEquals(9L * 24 * 3600 * 1000, filter.getDate().getTime(), 3600 * 1000);
  }

  @Test
  public void negatedTrueMatchesNothing() {
    SearchContext context = context(null);
    context.addHandler(ConstraintHandler.FLAG_HANDLER);
    context.applyConstraint(new NegationConstraint(new Constraint() {
      public TypedKey getType() {
        return Constraint.TRUE;
      }
    }));
    // A negated TRUE marks the result empty without adding any restriction.
    assertTrue(context.isEmptyResult());
    assertFalse(context.hasRestrictions());
  }

  @Test
  public void idRestrictionsIntersectWithTheSourceIds() {
    SearchContext context = context(Collections15.hashSet(1, 2, 3));
    // Source ids {1,2,3} retained with {2,3,4} leave {2,3}; removing 2 leaves {3}.
    context.retainIds(Arrays.asList(2, 3, 4));
    context.removeIds(Arrays.asList(2));
    PreciseQuery query = (PreciseQuery) context.buildConstraints().iterator().next();
    assertEquals(Arrays.asList(3), Collections15.arrayList(query.getItems()));
    // Retaining {5} from {3} leaves nothing, so the whole result is empty.
    context.retainIds(Arrays.asList(5));
    assertTrue(context.isEmptyResult());
  }

  @Test
  public void dayIndexRoundsToTheNearestDayStart() {
    TimeZone utc = TimeZone.getTimeZone("UTC");
    long day = 24L * 3600 * 1000;
    // 100 days plus 13 h rounds up to day 101, while plus exactly 12 h stays at day 100, so a half
    // day rounds down.
    assertEquals(Integer.valueOf(101), DateBucketCalculator.nearestDayIndex(new Date(100 * day + 13 * 3600 * 1000), utc));
    assertEquals(Integer.valueOf(100), DateBucketCalculator.nearestDayIndex(new Date(100 * day + 12 * 3600 * 1000), utc));
  }
}
