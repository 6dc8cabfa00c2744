package jira.client;

/**
 * Turns one value into another: a key reference reading a record field, a formatter, a name getter.
 */
public abstract class FieldKeyRef<T> {
  /**
   * One shared instance serves every type parameter. The unchecked cast in identity holds because
   * convert returns its input unchanged.
   */
  private static final FieldKeyRef IDENTITY = new FieldKeyRef() {
    public Object convert(Object value) {
      return value;
    }
  };

  public abstract T convert(Object value);

  @SuppressWarnings("unchecked")
  public static <T> FieldKeyRef<T> identity() {
    return IDENTITY;
  }

  /**
   * Converts with the given converter first, then with this one.
   */
  public FieldKeyRef<T> composition(final FieldKeyRef<?> first) {
    // Runs first, then this converter. With first trimming and this one upper-casing, " ab "
    // becomes "AB".
    final FieldKeyRef<T> second = this;
    return new FieldKeyRef<T>() {
      public T convert(Object value) {
        return second.convert(first.convert(value));
      }
    };
  }

  /**
   * This converter as a function.
   */
  public Function1 toFunction() {
    final FieldKeyRef<T> converter = this;
    return new Function1() {
      public Object invoke(Object argument) {
        return converter.convert(argument);
      }
    };
  }
}
