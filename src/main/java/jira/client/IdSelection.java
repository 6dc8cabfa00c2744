/*
 * Describes a set of project-and-type combinations as a union of three optional parts: whole
 * projects, whole types and explicit project-type pairs packed into longs, or else every
 * combination at once. matches tests one combination against these parts, of builds a selection
 * from one optional project and one optional type, and union and intersect combine two selections
 * into a new one. When combining, a pair already covered by a listed project or type is dropped,
 * and equals and hashCode ignore item order. write and read store a selection as a boolean flag
 * followed by a count-prefixed list for each part.
 */
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

import org.almworks.util.Collections15;

public class IdSelection {
  /**
   * When true, every combination matches and the three lists are not consulted.
   */
  private final boolean all;
  /**
   * Null means there is no whole-project part; intersect can leave a non-null but empty list here.
   */
  private final IntList projectIds;
  private final IntList typeIds;
  /**
   * Each entry holds a project id in the high 32 bits and a type id in the low 32 bits, as built
   * by pack.
   */
  private final LongList projectTypePairs;

  private IdSelection(boolean all, IntList projectIds, IntList typeIds, LongList projectTypePairs) {
    this.all = all;
    this.projectIds = projectIds;
    this.typeIds = typeIds;
    this.projectTypePairs = projectTypePairs;
  }

  /**
   * Any one part is enough: with projects [5] and types [7], both (5, 1) and (2, 7) match but (2,
   * 1) does not.
   */
  public boolean matches(int projectId, int typeId) {
    if (all)
      return true;
    if (projectIds != null && projectIds.contains(projectId))
      return true;
    if (typeIds != null && typeIds.contains(typeId))
      return true;
    if (projectTypePairs != null && projectTypePairs.contains(pack(projectId, typeId)))
      return true;
    return false;
  }

  /**
   * Yields a project only when no non-null type list is present to widen it: the first listed
   * project wins, else the project of the first pair; a non-null type list, even an empty one,
   * gives null once no project is listed.
   */
  public Integer firstProjectId() {
    if (all)
      return null;
    if (projectIds != null && projectIds.size() > 0)
      return projectIds.get(0);
    if (typeIds != null)
      return null;
    if (projectTypePairs != null && projectTypePairs.size() > 0)
      return projectOf(projectTypePairs.get(0));
    return null;
  }

  /**
   * Mirrors firstProjectId with roles swapped: a non-null project list, even an empty one, returns
   * null before types or pairs are looked at.
   */
  public Integer firstTypeId() {
    if (all)
      return null;
    if (projectIds != null)
      return null;
    if (typeIds != null && typeIds.size() > 0)
      return typeIds.get(0);
    if (projectTypePairs != null && projectTypePairs.size() > 0)
      return typeOf(projectTypePairs.get(0));
    return null;
  }

  /**
   * The combinations both selections match: the common projects and types, the projects of each
   * paired with the types of the other, and the pairs of each that the other matches.
   */
  public IdSelection intersect(IdSelection another) {
    // An all side acts as the identity, so the other selection itself is returned.
    if (all || another.all)
      return all ? another : this;
    // common gives null unless both sides list that part, so a whole-project or whole-type part
    // survives only when both selections have one.
    IntList projects = common(projectIds, another.projectIds);
    IntList types = common(typeIds, another.typeIds);
    LongList pairs = new LongList();
    // Runs twice with the roles swapped so projects of each side meet types of the other; for
    // example projects [5] here and types [7] there yield the pair (5, 7).
    for (IdSelection[] sides : new IdSelection[][] {{this, another}, {another, this}}) {
      if (sides[0].projectIds != null && sides[1].typeIds != null)
        for (int i = 0; i < sides[0].projectIds.size(); i++)
          for (int j = 0; j < sides[1].typeIds.size(); j++)
            pairs.add(pack(sides[0].projectIds.get(i), sides[1].typeIds.get(j)));
      if (sides[0].projectTypePairs != null)
        for (int i = 0; i < sides[0].projectTypePairs.size(); i++) {
          long pair = sides[0].projectTypePairs.get(i);
          // A pair of one side survives when the other side matches it through any of its parts.
          if (sides[1].matches(projectOf(pair), typeOf(pair)))
            pairs.add(pair);
        }
    }
    // addPairs removes repeated pairs and any pair already covered by the common projects or
    // types, e.g. (5, 7) is dropped when 5 is itself a common project.
    return new IdSelection(false, projects, types, addPairs(null, pairs, projects, types));
  }

  /**
   * Null stands for any: (null, null) is the all selection, a single null gives a whole type or
   * whole project, and two ids give one pair.
   */
  public static IdSelection of(Integer projectId, Integer typeId) {
    if (projectId == null) {
      if (typeId == null) {
        return new IdSelection(true, null, null, null);
      } else {
        return new IdSelection(false, null, singleton(typeId), null);
      }
    } else {
      if (typeId == null) {
        return new IdSelection(false, singleton(projectId), null, null);
      } else {
        LongList pairs = new LongList();
        pairs.add(pack(projectId, typeId));
        return new IdSelection(false, null, null, pairs);
      }
    }
  }

  /**
   * A null argument is treated as empty and an all side absorbs the other; otherwise projects and
   * types are merged and each side's pairs are kept unless a merged project or type already covers
   * them.
   */
  public static IdSelection union(IdSelection left, IdSelection right) {
    if (left == null)
      return right;
    if (right == null)
      return left;
    if (left.all)
      return left;
    if (right.all)
      return right;
    IntList projectIds = unionSets(left.projectIds, right.projectIds);
    IntList typeIds = unionSets(left.typeIds, right.typeIds);
    // Left's pairs go in first, then right's, so the result keeps that order and addPairs skips
    // right's pairs already taken from left.
    LongList pairs = addPairs(addPairs(null, left.projectTypePairs, projectIds, typeIds), right.projectTypePairs, projectIds, typeIds);
    return new IdSelection(false, projectIds, typeIds, pairs);
  }

  /**
   * Appends to into, creating it only when a pair passes, each pair of from not already present
   * and not covered by projectIds or typeIds; stays null if nothing passes and into was null.
   */
  private static LongList addPairs(LongList into, LongList from, IntList projectIds, IntList typeIds) {
    if (from != null) {
      for (int i = 0; i < from.size(); i++) {
        long pair = from.get(i);
        if (into != null && into.contains(pair))
          continue;
        if (projectIds != null && projectIds.contains(projectOf(pair)))
          continue;
        if (typeIds != null && typeIds.contains(typeOf(pair)))
          continue;
        if (into == null)
          into = new LongList();
        into.add(pair);
      }
    }
    return into;
  }

  private static int typeOf(long pair) {
    // The int cast keeps exactly the low 32 bits, so a negative type id comes back negative.
    return (int) (pair & 0xffffffffL);
  }

  private static int projectOf(long pair) {
    // The shift brings the project's bits down; the cast restores a negative project id.
    return (int) ((pair >> 32) & 0xffffffffL);
  }

  /**
   * Null only when both inputs are null; left is copied in order, then with a non-null left each
   * right item already in the result is skipped.
   */
  private static IntList unionSets(IntList left, IntList right) {
    if (left == null && right == null)
      return null;
    IntList set = new IntList();
    if (left != null)
      for (int i = 0; i < left.size(); i++)
        set.add(left.get(i));
    if (right != null)
      for (int i = 0; i < right.size(); i++) {
        int item = right.get(i);
        if (left != null && set.contains(item))
          continue;
        set.add(item);
      }
    return set;
  }

  /**
   * The items of both lists; null when either is null.
   */
  private static IntList common(IntList left, IntList right) {
    // Keeps left's order and drops repeats; for example [3, 1, 3] and [1, 3] give [3, 1].
    if (left == null || right == null)
      return null;
    IntList set = new IntList();
    for (int i = 0; i < left.size(); i++)
      if (right.contains(left.get(i)) && !set.contains(left.get(i)))
        set.add(left.get(i));
    return set;
  }

  // project id in the high 32 bits, type id in the low 32 bits
  private static long pack(int projectId, int typeId) {
    // The type id is masked so a negative id's sign extension cannot overwrite the project bits:
    // pack(1, -1) is 0x1FFFFFFFF, whereas without the mask it would be -1.
    return ((long) projectId << 32) | ((long) typeId & 0xffffffffL);
  }

  private static IntList singleton(int item) {
    IntList set = new IntList();
    set.add(item);
    return set;
  }

  public static IdSelection copy(IdSelection selection) {
    IntList projectIds = selection.projectIds == null ? null : new IntList(selection.projectIds);
    IntList typeIds = selection.typeIds == null ? null : new IntList(selection.typeIds);
    LongList pairs = selection.projectTypePairs == null ? null : new LongList(selection.projectTypePairs);
    return new IdSelection(selection.all, projectIds, typeIds, pairs);
  }

  /**
   * Plain sums make the hash independent of item order, as equals is; multiplying by 1171 after
   * each part keeps projects and types from mixing, and a pair adds its project and type ids. An
   * all selection hashes to 0.
   */
  public int hashCode() {
    int result = 0;
    if (!all) {
      if (projectIds != null)
        for (int i = 0; i < projectIds.size(); i++)
          result += projectIds.get(i);
      result *= 1171;
      if (typeIds != null)
        for (int i = 0; i < typeIds.size(); i++)
          result += typeIds.get(i);
      result *= 1171;
      if (projectTypePairs != null)
        for (int i = 0; i < projectTypePairs.size(); i++) {
          long pair = projectTypePairs.get(i);
          result += projectOf(pair) + typeOf(pair);
        }
    }
    return result;
  }

  /**
   * Compares sizes, then looks up each item of this in the other's list, so order is ignored and a
   * null list counts the same as an empty one.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    IdSelection that = (IdSelection) o;
    if (all)
      return that.all;
    int projectCount = projectIds == null ? 0 : projectIds.size();
    if (projectCount != (that.projectIds == null ? 0 : that.projectIds.size()))
      return false;
    int typeCount = typeIds == null ? 0 : typeIds.size();
    if (typeCount != (that.typeIds == null ? 0 : that.typeIds.size()))
      return false;
    int pairCount = projectTypePairs == null ? 0 : projectTypePairs.size();
    if (pairCount != (that.projectTypePairs == null ? 0 : that.projectTypePairs.size()))
      return false;
    for (int i = 0; i < projectCount; i++)
      if (!that.projectIds.contains(projectIds.get(i)))
        return false;
    for (int i = 0; i < typeCount; i++)
      if (!that.typeIds.contains(typeIds.get(i)))
        return false;
    for (int i = 0; i < pairCount; i++)
      if (!that.projectTypePairs.contains(projectTypePairs.get(i)))
        return false;
    return true;
  }

  /**
   * Prints, for example, [P:1,2;T:3;PT:4*5]; null or empty parts are left out, so an all selection
   * prints as [].
   */
  public String toString() {
    StringBuilder buf = new StringBuilder();
    if (!all) {
      if (projectIds != null && projectIds.size() > 0) {
        buf.append("P:");
        for (int i = 0; i < projectIds.size(); i++) {
          if (i > 0) 
            buf.append(',');
          buf.append(projectIds.get(i));
        }
      }
      if (typeIds != null && typeIds.size() > 0) {
        if (buf.length() > 0) 
          buf.append(";");
        buf.append("T:");
        for (int i = 0; i < typeIds.size(); i++) {
          if (i > 0) buf.append(',');
          buf.append(typeIds.get(i));
        }     
      }
      if (projectTypePairs != null && projectTypePairs.size() > 0) {
        if (buf.length() > 0) 
          buf.append(";");
        buf.append("PT:");
        for (int i = 0; i < projectTypePairs.size(); i++) {
          if (i > 0) buf.append(',');
          long pair = projectTypePairs.get(i);
          buf.append(projectOf(pair)).append('*').append(typeOf(pair));
        }
      }
    }
    buf.insert(0, '[');
    buf.append(']');
    return buf.toString();
  }

  /**
   * Writes the all flag and, only when it is false, three blocks of an int count followed by that
   * many ints for projects, ints for types and longs for pairs; a null list is written as count 0.
   * IOException escapes unchecked through rethrow.
   */
  public static void write(DataOutput output, IdSelection selection) {
    try {
      output.writeBoolean(selection.all);
      if (!selection.all) {
        int n = selection.projectIds == null ? 0 : selection.projectIds.size();
        output.writeInt(n);
        for (int i = 0; i < n; i++)
          output.writeInt(selection.projectIds.get(i));

        n = selection.typeIds == null ? 0 : selection.typeIds.size();
        output.writeInt(n);
        for (int i = 0; i < n; i++)
          output.writeInt(selection.typeIds.get(i));

        n = selection.projectTypePairs == null ? 0 : selection.projectTypePairs.size();
        output.writeInt(n);
        for (int i = 0; i < n; i++)
          output.writeLong(selection.projectTypePairs.get(i));
      }
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  /**
   * Reads what write produces; a count of zero or less leaves that part null, so an empty list
   * written out comes back as null.
   */
  public static IdSelection read(DataInput input) {
    try {
      boolean all = input.readBoolean();
      IntList projectIds = null;
      IntList typeIds = null;
      LongList pairs = null;
      if (!all) {
        int n = input.readInt();
        if (n > 0)
          projectIds = new IntList(Math.max(0, Math.min(n, 100)));
        for (int i = 0; i < n; i++)
          projectIds.add(input.readInt());

        n = input.readInt();
        if (n > 0)
          typeIds = new IntList(Math.max(0, Math.min(n, 100)));
        for (int i = 0; i < n; i++)
          typeIds.add(input.readInt());

        n = input.readInt();
        if (n > 0)
          pairs = new LongList();
        for (int i = 0; i < n; i++)
          pairs.add(input.readLong());
      }
      return new IdSelection(all, projectIds, typeIds, pairs);
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  /**
   * Prefers the whole-project list, else the projects of the pairs in pair order, repeating a
   * project that appears in several pairs; with neither part, for instance only types, the list is
   * empty.
   */
  public List listProjectIds() {
    if (projectIds != null) {
      List list = Collections15.arrayList();
      for (int i = 0; i < projectIds.size(); i++)
        list.add(projectIds.get(i));
      return list;
    }
    if (projectTypePairs != null) {
      List list = Collections15.arrayList();
      for (int i = 0; i < projectTypePairs.size(); i++)
        list.add(projectOf(projectTypePairs.get(i)));
      return list;
    }
    return Collections15.emptyList();
  }

  /**
   * Mirrors listProjectIds: type list first, else the types of the pairs, else an empty list.
   */
  public List listTypeIds() {
    if (typeIds != null) {
      List list = Collections15.arrayList();
      for (int i = 0; i < typeIds.size(); i++)
        list.add(typeIds.get(i));
      return list;
    }
    if (projectTypePairs != null) {
      List list = Collections15.arrayList();
      for (int i = 0; i < projectTypePairs.size(); i++)
        list.add(typeOf(projectTypePairs.get(i)));
      return list;
    }
    return Collections15.emptyList();
  }

  // rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so the original exception is thrown unchanged; the
    // RuntimeException return type only lets callers write throw rethrow(e).
    throw (T) thrown;
  }
}
