// Stand-in for the host application's query framework: describes a field that local queries can use.
package jira.client;

public class QueryDescriptor {
  /**
   * The writes of the field's items into the layout. The stand-in keeps its descriptors in memory, so
   * it has no items to write: only the layout entry, which names the field.
   */
  public ItemWrite primaryWrite() {
    return null;
  }

  public ItemWrite attributeWrite() {
    return null;
  }

  public boolean hasOptions() {
    return false;
  }

  public ItemWrite optionsWrite() {
    return null;
  }

  public boolean hasDefaultValue() {
    return false;
  }

  public ItemWrite defaultValueWrite() {
    return null;
  }

  public ItemWrite keyWrite() {
    return null;
  }

  public ItemWrite layoutWrite() {
    final QueryDescriptor descriptor = this;
    return new ItemWrite() {
      public long resolve(ItemSource source) {
        return 0;
      }

      public String toString() {
        return String.valueOf(descriptor);
      }
    };
  }
}
