// Stand-in for the host application's query framework: creates descriptors of queryable fields.
package jira.client;

import java.math.BigDecimal;
import java.util.Date;

public class QueryFactory {
  private QueryFactory() {
  }

  /**
   * The flag tells whether the time of day counts (true) or only the day.
   */
  public static ScalarQueryDescriptor dateQuery(FieldScope scope, boolean withTime) {
    return new ScalarQueryDescriptor(scope, Date.class);
  }

  public static ScalarQueryDescriptor decimalQuery(FieldScope scope, boolean enabled) {
    return new ScalarQueryDescriptor(scope, BigDecimal.class);
  }

  public static ScalarQueryDescriptor integerQuery(FieldScope scope, int defaultValue) {
    return new ScalarQueryDescriptor(scope, Integer.class);
  }

  /**
   * The view group all custom fields share.
   */
  public static final ViewGroup COMMON_VIEW_GROUP = new ViewGroup("common");

  public static EnumQueryDescriptor enumQuery(FieldScope scope) {
    return new EnumQueryDescriptor(scope);
  }
}
