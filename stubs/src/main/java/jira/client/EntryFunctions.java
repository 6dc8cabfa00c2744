// Stand-in for the host application's functions over map entries, written from its callers.
package jira.client;

import java.util.Map;

public class EntryFunctions {
  public static final Function VALUE = new Function() {
    public Object invoke(Object argument) {
      return ((Map.Entry) argument).getValue();
    }
  };

  private static final Function KEY = new Function() {
    public Object invoke(Object argument) {
      return ((Map.Entry) argument).getKey();
    }
  };

  private EntryFunctions() {
  }

  public static Function key() {
    return KEY;
  }
}
