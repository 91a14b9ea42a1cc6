package com.dravavia.lib.kyori.adventure.translation;

import org.jetbrains.annotations.NotNull;

/**
 * Defines a type is translatable.
 *
 */
public interface Translatable {
  /**
   * Gets the translation key.
   *
   * @return the translation key
   */
  @NotNull String translationKey();
}
