package com.dravavia.lib.kyori.adventure.util;

/**
 * Represents a function that takes two {@code int}-valued arguments and produces a result. This is the {@code int}-consuming primitive specialization for {@link java.util.function.BiFunction}.
 *
 * @param <R> the type of the result of the function
 */
@FunctionalInterface
public interface IntFunction2<R> {

  /**
   * Applies this function to the given arguments.
   *
   * @param a the first function argument
   * @param b the second function argument
   * @return the function result
   */
  R apply(final int a, final int b);
}
