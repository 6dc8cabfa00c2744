/*
 * Read transaction that maps project keys to server project ids. For each key, in set order, it
 * selects projects of the saver transaction's connection with that key. The result list is not
 * aligned with the keys. A key with no project adds one null. A found key adds one id per matching
 * project whose id is set.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongIterator;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.ReadTransaction;
import com.almworks.items.dp.DPEquals;
import com.almworks.items.dp.DPEqualsIdentified;
import com.almworks.items.util.SyncAttributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.almworks.util.Collections15;

class ProjectIdResolver implements ReadTransaction {
  final LocalDataSaver owner;
  final Set keys;

  ProjectIdResolver(LocalDataSaver owner, Set keys) {
    this.owner = owner;
    this.keys = keys;
  }

  public Collection resolve(DBReader reader) {
    ArrayList ids = Collections15.arrayList();
    for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
      String key = (String) iterator.next();
      LongArray projects = IssueQuery.select(reader, DPEqualsIdentified.create(
        SyncAttributes.CONNECTION, SyncContext.connectionOf(owner.transaction))
        .c(DPEquals.create(ProjectAttributes.KEY, key)))
        .copyItemsSorted();
      // The null is the signal LocalDataSaver uses to reload projects from the server.
      if (projects.size() == 0) {
        ids.add(null);
        continue;
      }
      // Several matches are logged but not rejected; each id is still added.
      DebugLog.check(projects.size() == 1, "Several projects", key, projects);
      for (Iterator iterator1 = projects.iterator(); iterator1.hasNext();) {
        LongIterator it = (LongIterator) iterator1.next();
        // A project item without a stored id adds nothing for that key.
        Integer id = reader.getValue(it.value(), ProjectAttributes.ID);
        if (id != null)
          ids.add(id);
      }

    }
    return ids;
  }

  public Object transaction(DBReader reader) {
    return resolve(reader);
  }
}
