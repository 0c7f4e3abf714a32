/*
 * Stand-in for outside code that cannot be had here: a Function whose body may throw checked exceptions, which reach
 * the caller of apply unchanged.
 */
package org.mule.runtime.utils.api.func;

import java.util.function.Function;

@FunctionalInterface
public interface CheckedFunction<T, R> extends Function<T, R> {

  @Override
  default R apply(T t) {
    try {
      return applyChecked(t);
    } catch (Throwable e) {
      throw CheckedFunction.<RuntimeException>rethrow(e);
    }
  }

  R applyChecked(T t) throws Throwable;

  @SuppressWarnings("unchecked")
  private static <E extends Throwable> E rethrow(Throwable e) throws E {
    throw (E) e;
  }
}
