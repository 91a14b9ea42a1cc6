package com.dravavia.lib.kyori.adventure.text.minimessage.tag.resolver;

import com.dravavia.lib.kyori.adventure.text.minimessage.tag.Tag;

import java.util.function.Supplier;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A queue of the arguments used for a {@link Tag}.
 *
 */
@ApiStatus.NonExtendable
public interface ArgumentQueue {

  /**
   * Gets the next unconsumed argument.
   *
   * @return the next argument
   */
  Tag.@NotNull Argument pop();

  /**
   * Gets the next unconsumed argument, using the provided value as the default.
   *
   * @param defaultValue the default value if the queue is empty.
   * @return the next argument
   */
  Tag.@NotNull Argument popOr(final @NotNull String defaultValue);

  /**
   * Gets the next unconsumed argument, using the provided value as the default.
   *
   * @param defaultSupplier the callback to get the default value if the queue is empty. This is evaluated lazily.
   * @return the next argument
   */
  Tag.@NotNull Argument popOr(final @NotNull Supplier<String> defaultSupplier);

  /**
   * Gets the current unconsumed argument without popping it from the queue.
   *
   * @return the next argument, or {@code null} if there is none
   */
  Tag.@Nullable Argument peek();

  /**
   * Checks whether the queue has any remaining arguments.
   *
   * @return {@code true} if the queue contains any arguments
   */
  boolean hasNext();

  /**
   * Resets the pointer in the queue to the start.
   */
  void reset();
}
