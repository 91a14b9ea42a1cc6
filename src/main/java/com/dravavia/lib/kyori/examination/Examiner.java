package com.dravavia.lib.kyori.examination;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Examines properties.
 *
 */
public interface Examiner<R> {
  /**
   * Examines properties.
   *
   * @param examinable a named expression
   * @return the result
   */
  default @NotNull R examine(final @NotNull Examinable examinable) {
    // Unpacks the examinable into its name and property stream and hands both to the two-argument
    // overload, so an implementation formats every Examinable in one place. The stream is passed
    // on unconsumed, and that overload consumes it.
    return this.examine(examinable.examinableName(), examinable.examinableProperties());
  }

  /**
   * Examines a named expression of a set of properties.
   *
   * @param name       a name
   * @param properties properties
   * @return the result
   */
  @NotNull R examine(final @NotNull String name, final @NotNull Stream<? extends ExaminableProperty> properties);

  /**
   * Examines a value.
   *
   * @param value a value
   * @return the result
   */
  @NotNull R examine(final @Nullable Object value);

  /**
   * Examines a boolean.
   *
   * @param value a value
   * @return the result
   */
  @NotNull R examine(final boolean value);

  /**
   * Examines a boolean array.
   *
   * @param values values
   * @return the result
   */
  @NotNull R examine(final boolean @Nullable [] values);

  /**
   * Examines a byte.
   *
   * @param value a value
   * @return the result
   */
  @NotNull R examine(final byte value);

  /**
   * Examines a byte array.
   *
   * @param values values
   * @return the result
   */
  @NotNull R examine(final byte @Nullable [] values);

  /**
   * Examines a char.
   *
   * @param value a value
   * @return the result
   */
  @NotNull R examine(final char value);

  /**
   * Examines a char array.
   *
   * @param values values
   * @return the result
   */
  @NotNull R examine(final char @Nullable [] values);

  /**
   * Examines a double.
   *
   * @param value a value
   * @return the result
   */
  @NotNull R examine(final double value);

  /**
   * Examines a double array.
   *
   * @param values values
   * @return the result
   */
  @NotNull R examine(final double @Nullable [] values);

  /**
   * Examines a float.
   *
   * @param value a value
   * @return the result
   */
  @NotNull R examine(final float value);

  /**
   * Examines a float array.
   *
   * @param values values
   * @return the result
   */
  @NotNull R examine(final float @Nullable [] values);

  /**
   * Examines an int.
   *
   * @param value a value
   * @return the result
   */
  @NotNull R examine(final int value);

  /**
   * Examines an int array.
   *
   * @param values values
   * @return the result
   */
  @NotNull R examine(final int @Nullable [] values);

  /**
   * Examines a long.
   *
   * @param value a value
   * @return the result
   */
  @NotNull R examine(final long value);

  /**
   * Examines a long array.
   *
   * @param values values
   * @return the result
   */
  @NotNull R examine(final long @Nullable [] values);

  /**
   * Examines a short.
   *
   * @param value a value
   * @return the result
   */
  @NotNull R examine(final short value);

  /**
   * Examines a short array.
   *
   * @param values values
   * @return the result
   */
  @NotNull R examine(final short @Nullable [] values);

  /**
   * Examines a string.
   *
   * @param value a value
   * @return the result
   */
  @NotNull R examine(final @Nullable String value);
}
