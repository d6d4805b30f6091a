/*
 * Stand-in for the com.gu:option library, which no registry serves. It holds only the members that
 * net.rdrei.android.dirchooser calls.
 */
package com.gu.option;

/** A function whose result is of no use. */
public interface UnitFunction<T> {
  void apply(T value);
}
