/*
 * Collects search criteria while constraints are applied. applyConstraint strips one negation
 * wrapper and offers the inner constraint to the handlers in the order they were added, stopping
 * at the first that returns true. Unhandled constraints are logged and kept in the unknown list.
 * Handlers add criteria, mark the result empty, or narrow an optional id set through removeIds and
 * retainIds. buildConstraints merges that id set into the criteria as an issue-key query.
 */
package jira.client;

import com.almworks.integers.IntArray;
import com.almworks.items.api.DBReader;

import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

public class SearchContext {
  private final DBReader reader;
  private final IssueSource source;
  private final Set constraints = Collections15.hashSet();
  /**
   * Meaningful only once initialized is true; until then no id restriction exists.
   */
  private final IntArray includedIds = new IntArray();
  private final List<ConstraintHandler> handlers = Collections15.arrayList();
  private boolean initialized = false;
  private boolean markedEmpty = false;
  private final List<Constraint> unknown = Collections15.arrayList();

  public SearchContext(DBReader reader, IssueSource source) {
    this.reader = reader;
    this.source = source;
  }

  public boolean hasRestrictions() {
    if (isEmptyResult())
      return false;
    return initialized || !constraints.isEmpty();
  }

  public boolean isEmptyResult() {
    // An empty id set counts as an empty result only after initialization, since before that it
    // means no restriction at all.
    return markedEmpty || initialized && includedIds.isEmpty();
  }

  public Set buildConstraints() {
    Set conditions = constraints;
    // The set is copied so the id query is not stored in the field; without an id restriction the
    // live set itself is returned.
    if (initialized) {
      conditions = Collections15.hashSet(conditions);
      conditions.add(SearchQueries.forIssueKeys(includedIds.toList()));
    }
    return conditions;
  }

  public void addHandler(ConstraintHandler handler) {
    handlers.add(handler);
  }

  public void applyConstraint(Constraint constraint) {
    NegationConstraint negConstraint = (NegationConstraint) Constraints.cast(NegationConstraint.KEY, constraint);
    boolean negation = negConstraint != null;
    if (negConstraint != null)
      constraint = negConstraint.getOperand();

    for (ConstraintHandler handler : handlers) {
      if (handler.apply(this, constraint, negation))
        return;
    }

    DebugLog.warn("Unknown constraint type", constraint.getType(), constraint);
    unknown.add(constraint);
  }

  /**
   * The constraints that no handler took; such a search cannot be sent.
   */
  public List<Constraint> getUnknown() {
    return unknown;
  }

  public void markEmpty() {
    markedEmpty = true;
  }

  public IssueSource getSource() {
    return source;
  }

  public DBReader getReader() {
    return reader;
  }

  public Item loadItem(long id) {
    return ItemLookup.load(reader, id);
  }

  public void addConstraint(SearchCriterion criterion) {
    constraints.add(criterion);
  }

  public void removeIds(List ids) {
    // The first removal starts from all of the source's ids, e.g. {1,2,3} minus [2] leaves {1,3}.
    // When the source has no id set the call does nothing and the search stays unrestricted.
    if (!this.initialized) {
      Set jiraIds = source.getJiraIds();
      if (jiraIds == null)
        return;
      this.initialized = true;
      includedIds.addAll(IntArray.create(jiraIds));
    }
    includedIds.removeAll(IntArray.create(ids));
  }

  public void retainIds(List ids) {
    // The first retain seeds the set from ids, intersected with the source's ids when known, e.g.
    // [2,5] with source {1,2,3} gives {2}; later calls intersect with the current set.
    if (!this.initialized) {
      Set jiraIds = source.getJiraIds();
      if (jiraIds != null) {
        ids = Collections15.arrayList(ids);
        ids.retainAll(jiraIds);
      }
      this.includedIds.addAll(IntArray.create(ids));
      this.initialized = true;
    } else {
      includedIds.retain(IntArray.create(ids));
    }
  }
}
