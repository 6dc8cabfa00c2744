// Stand-in for the host application's context in which a UI action updates its state, written from its callers.
package jira.client;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class UpdateContext {
  private final Map<TypedKey, Object> sources = Collections15.hashMap();

  public UpdateContext() {
  }

  public synchronized void putSourceObject(TypedKey role, Object source) {
    sources.put(role, source);
  }

  /**
   * The object the action's place offers under the role; CantPerform when the place does not offer it.
   */
  public synchronized Object getSourceObject(TypedKey role) {
    return offered(role, sources.get(role));
  }

  static Object offered(TypedKey role, Object source) {
    if (source == null)
      throw new CantPerform("nothing here offers " + role);
    return source;
  }

  private final Map<PresentationKey, Object> presentation = Collections15.hashMap();
  private final UpdateRequest updateRequest = new UpdateRequest();

  /**
   * The objects offered under the role: a stored list, or a list of the single object, or empty.
   */
  public synchronized List getSourceCollection(TypedKey role) {
    Object source = sources.get(role);
    if (source instanceof List)
      return (List) source;
    List list = Collections15.arrayList();
    if (source != null)
      list.add(source);
    return list;
  }

  public synchronized void putPresentationProperty(PresentationKey key, Object value) {
    presentation.put(key, value);
  }

  public synchronized Object getPresentationProperty(PresentationKey key) {
    return presentation.get(key);
  }

  public UpdateRequest getUpdateRequest() {
    return updateRequest;
  }
}
