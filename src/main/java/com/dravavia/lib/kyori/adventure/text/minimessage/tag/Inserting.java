package com.dravavia.lib.kyori.adventure.text.minimessage.tag;

import com.dravavia.lib.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

/**
 * A tag that inserts content.
 *
 */
public interface Inserting extends Tag {
  /**
   * Gets the component to insert.
   *
   * @return the inserted component.
   */
  @NotNull Component value();

  /**
   * Defaults to true, so inserted content accepts children unless an implementation overrides
   * this.
   */
  default boolean allowsChildren() {
    return true;
  }
}
