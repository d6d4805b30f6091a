/*
 * Stand-in for the com.gu:option library, which no registry serves. It holds only the members that
 * net.rdrei.android.dirchooser calls.
 */
package com.gu.option;

import java.util.NoSuchElementException;

/** A value that may be absent. */
public class Option<T> {
  private static final Option<Object> NONE = new Option<Object>(null, false);

  private final T value;
  private final boolean present;

  private Option(T value, boolean present) {
    this.value = value;
    this.present = present;
  }

  public static <T> Option<T> some(T value) {
    return new Option<T>(value, true);
  }

  @SuppressWarnings("unchecked")
  public static <T> Option<T> none() {
    return (Option<T>) NONE;
  }

  /** Gives none for null, else some of the value. */
  public static <T> Option<T> option(T value) {
    return value == null ? Option.<T>none() : some(value);
  }

  public T get() {
    if (!present) {
      throw new NoSuchElementException("none.get()");
    }
    return value;
  }

  /** Applies the function to the value when there is one. */
  public void foreach(UnitFunction<T> function) {
    if (present) {
      function.apply(value);
    }
  }
}
