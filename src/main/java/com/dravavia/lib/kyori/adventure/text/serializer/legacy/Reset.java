/*
 * Enum singleton TextFormat with exactly one value, INSTANCE.
 */
package com.dravavia.lib.kyori.adventure.text.serializer.legacy;

import com.dravavia.lib.kyori.adventure.text.format.TextFormat;

public enum Reset implements TextFormat {
  INSTANCE;
}
