package com.dravavia.lib.kyori.adventure.text.minimessage.tag;

import org.jetbrains.annotations.NotNull;

/**
 * A tag that processes its contents before being parsed.
 *
 */
public interface PreProcess extends Tag {
  /**
   * Gets the pre-processed value.
   *
   * @return the value
   */
  @NotNull String value();
}
