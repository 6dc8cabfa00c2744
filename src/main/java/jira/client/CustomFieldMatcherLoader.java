/*
 * Gives the linker base class the candidates for one issue. These are its locally created comments
 * that are still pending upload and have non-blank text. Each candidate is keyed by its local item
 * id. It matches a stored item that has a server comment id and whose text equals the candidate's
 * trimmed text exactly.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBReader;
import com.almworks.items.dp.DPEquals;
import com.almworks.items.dp.DPNotNull;

import java.util.ArrayList;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * @see CustomFieldMatcher#registerMatcher(ChangeEvent)
 */
final class CustomFieldMatcherLoader extends MasterLinker {
  CustomFieldMatcherLoader(MasterAttribute ownerToChild, LinkAttribute childRef) {
    super(ownerToChild, childRef);
  }

  protected long getMatcherId(CustomFieldMatcher matcher) {
    return matcher.getSourceId();
  }

  protected boolean matchesEntry(CustomFieldMatcher matcher, IssueItem item) {
    return matcher.matches(item);
  }

  @Override
  protected List loadList(DBReader reader, long sourceId) {
    ArrayList<CustomFieldMatcher> list = Collections15.arrayList();

    LongArray items = reader.query(DPEquals.create(CommentAttributes.ISSUE, sourceId)
      .c(DPNotNull.create(UploadAttributes.PENDING))).copyItemsSorted();
    List<StoredItem> issues = ItemLoader.of(reader).load(items);
    for (StoredItem issue : issues) {
      // Items not in LOCAL state, and texts that are empty after trimming, are skipped, so they
      // never become candidates.
      if (issue.getState() != ItemState.LOCAL)
        continue;
      String label = issue.getValue(CommentAttributes.TEXT, "").trim();
      if (label.isEmpty())
        continue;
      list.add(new CustomFieldMatcher(issue.getItem(), label));
    }
    return list;
  }

  @Override
  protected boolean matches(Object object, IssueItem item) {
    return matchesEntry((CustomFieldMatcher) object, item);
  }

  @Override
  protected long keyOf(Object selected) {
    return getMatcherId(((CustomFieldMatcher) selected));
  }
}
