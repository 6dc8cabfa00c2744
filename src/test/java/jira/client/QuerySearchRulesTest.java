/*
 * Each test instance builds a Database, a connection item and a Transaction, then creates value
 * items carrying JIRA ids. It runs composite constraints through IssueListCollector. searches()
 * flattens each resulting server search into sorted URL parameters, so comparisons ignore
 * criterion order. Problems the collector reports reach the shared ErrorSink through the proxy
 * source.
 */
package jira.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.Database;
import com.almworks.items.util.SyncAttributes;
import org.almworks.util.Collections15;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Local query constraints turned into server searches: the handler list, composites, and
 * constraints no handler takes.
 */
public class QuerySearchRulesTest {
  /**
   * JUnit makes a new instance per test, so these fields, including the ErrorSink, start fresh for
   * every test.
   */
  private final Database db = new Database();
  private final long connection = db.createItem();
  private final ErrorSink errors = new ErrorSink();
  private final Transaction tr = new Transaction(db, connection);

  private IssueSource source() {
    // The proxy gives the test's connection, the ErrorSink, and null for every other method.
    return (IssueSource) Proxy.newProxyInstance(IssueSource.class.getClassLoader(), new Class[] {IssueSource.class},
      new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) {
          return method.getName().equals("getConnectionItem") ? (Object) connection
            : method.getName().equals("getErrorSink") ? errors : null;
        }
      });
  }

  private Constraint is(DBAttribute attribute, com.almworks.items.api.DBItemType type, int jiraId) {
    // Finds or creates the item with that JIRA id and constrains on its local id, so the search
    // must map it back to jiraId.
    return new SingleValueConstraint(attribute, tr.getOrCreate(type, ReferenceAttributes.ID, jiraId).getId());
  }

  /** Each search's parameters, sorted, one string per search. */
  private List<String> searches(Constraint query) {
    List<String> result = Collections15.arrayList();
    for (Iterator it = IssueListCollector.collect(db, query, source()).iterator(); it.hasNext();) {
      List<String> params = Collections15.arrayList();
      for (Object criterion : (Collection) it.next()) {
        StringBuilder sb = new StringBuilder();
        SearchParams.addCriteria(sb, Arrays.asList(criterion));
        // addCriteria writes a leading separator before the first criterion; substring(1) drops
        // it, leaving just "key=value".
        params.add(sb.substring(1));
      }
      java.util.Collections.sort(params);
      result.add(String.join("&", params));
    }
    return result;
  }

  private static Constraint of(org.almworks.util.TypedKey type, Constraint... operands) {
    return new CompositeConstraint(type, Arrays.asList(operands));
  }

  @Test
  public void handlersSendTheJiraIdsOfValueItemsAndTheConnectionsCustomFields() {
    DBAttribute<BigDecimal> points = DBAttribute.create("cf:points", BigDecimal.class);
    Item field = tr.create(FieldAttributes.fieldType);
    // This field item links the points attribute to customfield_10001, the name expected in the
    // search.
    field.setValue(FieldAttributes.fieldItemRef, db.materialize(points));
    field.setValue(FieldAttributes.fieldName, "customfield_10001");
    // The connection constraint names the source's own connection and adds no parameter of its
    // own.
    Constraint query = of(CompositeConstraint.AND, new SingleValueConstraint(SyncAttributes.CONNECTION, connection),
      is(ItemAttributes.STATUS, Identity.DB_TYPE, 1), is(ItemAttributes.COMPONENTS, Scope.DB_TYPE, 10000),
      new DecimalConstraintKey(points, DecimalConstraintKey.GREATER, new BigDecimal("2")));
    // The colon in the custom-field suffix is URL-encoded as %3A.
    assertEquals(Arrays.asList("component=10000&customfield_10001%3AgreaterThan=2&status=1"), searches(query));
  }

  @Test
  public void orGivesOneSearchPerOperandAndAndSpreadsOverIt() {
    Constraint open = is(ItemAttributes.STATUS, Identity.DB_TYPE, 1);
    Constraint bug = is(ItemAttributes.TYPE, IssueType.DB_TYPE, 1);
    Constraint task = is(ItemAttributes.TYPE, IssueType.DB_TYPE, 3);
    assertEquals(Arrays.asList("status=1", "type=1"), searches(of(CompositeConstraint.OR, open, bug)));
    // The AND is spread over the OR: open is copied into both searches, giving status=1&type=1 and
    // status=1&type=3.
    assertEquals(Arrays.asList("status=1&type=1", "status=1&type=3"),
      searches(of(CompositeConstraint.AND, open, of(CompositeConstraint.OR, bug, task))));
    // an operand that matches nothing is left out
    Constraint none = new NegationConstraint(new SingleValueConstraint(SyncAttributes.CONNECTION, connection));
    assertEquals(Arrays.asList("type=3"), searches(of(CompositeConstraint.OR, of(CompositeConstraint.AND, open, none), task)));
    // A constraint on another connection (connection + 1) also matches nothing, so its AND operand
    // drops out as well.
    Constraint otherConnection = new SingleValueConstraint(SyncAttributes.CONNECTION, connection + 1);
    assertEquals(Arrays.asList("type=3"), searches(of(CompositeConstraint.OR, of(CompositeConstraint.AND, open, otherConnection), task)));
  }

  @Test
  public void aConstraintNoHandlerTakesSendsNothingAndSaysSo() {
    Constraint open = is(ItemAttributes.STATUS, Identity.DB_TYPE, 1);
    // No handler takes a negated text constraint.
    Constraint text = new NegationConstraint(new TextConstraint(Arrays.asList("login")));
    assertTrue(searches(of(CompositeConstraint.AND, open, text)).isEmpty());
    // With an unhandled operand, OR gives no search at all, not just the open one.
    assertTrue(searches(of(CompositeConstraint.OR, open, text)).isEmpty());
    // Each of the two collect calls above reports one problem.
    assertEquals(2, errors.getProblems().size());
    assertTrue(ConstraintSplitter.split(db.reader(), text, source()).isEmpty());
  }
}
