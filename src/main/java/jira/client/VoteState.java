package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Set;

/**
 * Whether an issue version carries the details of its votes (the voters) or only the count.
 */
public class VoteState {
  /** The voters' user items. */
  public static final DBAttribute<Set> VOTERS = DBAttribute.create("jira:issue:voters", Set.class);

  /**
   * Only these two instances exist, so they compare by identity.
   */
  public static final VoteState NONE = new VoteState("none");
  public static final VoteState DETAILED = new VoteState("detailed");

  private final String name;

  private VoteState(String name) {
    this.name = name;
  }

  public static VoteState read(ItemVersion issue) {
    // Only a missing voters set gives NONE. An empty set still gives DETAILED.
    return issue.getValue(VOTERS) == null ? NONE : DETAILED;
  }

  public String toString() {
    return name;
  }
}
