/*
 * Converts raw issue data into typed IssueField values. String ids become Integers, the Long vote
 * count becomes an Integer, and version and component groups become name and id lists. Each helper
 * reads its source key, removes it, then writes or removes the target. create finally drops every
 * key that CollectionUtil.subtract leaves after taking away the origin's fields.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class IssueFieldFactory {
  public static IssueFieldFactory INSTANCE = new IssueFieldFactory();

  public static IssueData create(IssueFieldKeys config, IssueOrigin origin) {
    IssueData fields = new IssueData(config, origin);
    copyIntFieldDefault(fields, IssueFieldKeys.ISSUE_BASE_KEY, IssueField.keyId);

    copyIntFieldDefault(fields, IssueFieldKeys.TYPE_KEY, IssueField.typeId);
    // Forced, so when Util.toInt yields -1 the resolution is still stored as -1 instead of being
    // removed.
    copyIntField(fields, IssueFieldKeys.RESOLUTION_KEY, IssueField.resolutionId, true); // forced
    copyIntFieldDefault(fields, IssueFieldKeys.STATUS_KEY, IssueField.statusId);
    copyIntFieldDefault(fields, IssueFieldKeys.PRIORITY_KEY, IssueField.priorityId);
    Long votes = (Long) fields.getValue(IssueFieldKeys.VOTES_KEY);
    // Narrowed with intValue, so a count beyond the int range wraps.
    if (votes != null)
      fields.setValue(IssueField.votes, Integer.valueOf(votes.intValue()));

    copyOptionPairs(fields, IssueFieldKeys.AFFECTS_VERSIONS_KEY,
        IssueField.versions, IssueField.versionIds);
    copyOptionPairs(fields, IssueFieldKeys.FIX_VERSIONS_KEY,
        IssueField.fixedVersions, IssueField.fixedVersionIds);
    copyOptionPairs(fields, IssueFieldKeys.COMPONENTS_KEY,
        IssueField.components, IssueField.componentIds);
    for (Iterator iterator = CollectionUtil.subtract(fields.getKeys(), origin
        .getFields()).iterator(); iterator.hasNext();)
      fields.remove((TypedKey) iterator.next());
    return fields;
  }

  private static void copyOptionPairs(IssueData fields, ConfigKey origin, IssueField names,
      IssueField ids)
  {
    // Both targets are cleared first, so when the source has no groups no list from earlier data
    // survives.
    fields.remove(names);
    fields.remove(ids);
    IssueKeyGroup[] groups = (IssueKeyGroup[]) fields.getValue(origin);
    fields.remove(origin);
    if (groups != null && groups.length > 0) {
      List namesList = Collections15.arrayList();
      List idsList = Collections15.arrayList();
      for (int i = 0; i < groups.length; i++) {
        IssueKeyGroup group = groups[i];
        namesList.add(Util.NN((String) group.getValue(IssueKeyGroup.nameKey)));
        // Only ids above zero are kept. idsList can therefore be shorter than namesList, and
        // positions in the two lists need not match.
        Integer id = Util.toInt((String) group.getValue(IssueKeyGroup.idKey), -1);
        if (id.intValue() > 0)
          idsList.add(id);
      }
      fields.setValue(names, namesList);
      fields.setValue(ids, idsList);
    }
  }

  private static void copyIntFieldDefault(IssueData fields, ConfigKey source,
      IssueField target)
  {
    copyIntField(fields, source, target, false);
  }

  private static void copyIntField(IssueData fields, ConfigKey source, IssueField target,
      boolean force)
  {
    String value = (String) fields.getValue(source);
    int intValue = Util.toInt(value, -1);
    fields.remove(source);
    // For example, "12" stores 12. A value giving -1 removes the target unless force is set.
    if (force || intValue != -1)
      fields.setValue(target, Integer.valueOf(intValue));
    else
      fields.remove(target);
  }
}
