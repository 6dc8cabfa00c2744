package jira.client;

import com.almworks.items.api.DBAttribute;

import org.almworks.util.Util;

/**
 * A value of an item type that names an entity on the server by its id and key (for example the
 * parent issue of a sub-task). Two references are equal when they are of the same type and name the
 * same entity: by id when both ids are known, else by key.
 */
class ServerRef extends MasterAttribute {
  private final Integer id;
  private final String key;

  ServerRef(MasterAttribute type, DBAttribute idAttribute, Integer id, DBAttribute keyAttribute, String key) {
    super(type);
    this.id = id;
    this.key = key;
    put(idAttribute, id);
    put(keyAttribute, key);
  }

  Integer getId() {
    return id;
  }

  String getKey() {
    return key;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof ServerRef))
      return false;
    ServerRef other = (ServerRef) obj;
    if (!Util.equals(getTypeId(), other.getTypeId()))
      return false;
    // Ids decide when both are set, else keys: (5, null) equals (5, "ABC-1"), and (null, "ABC-1")
    // equals (5, "ABC-1").
    return id != null && other.id != null ? id.equals(other.id) : Util.equals(key, other.key);
  }

  public int hashCode() {
    // Hashes the type alone, as equal references may share only an id or only a key.
    return Util.NN(getTypeId()).hashCode();
  }

  public String toString() {
    return key != null ? key : String.valueOf(id);
  }
}
