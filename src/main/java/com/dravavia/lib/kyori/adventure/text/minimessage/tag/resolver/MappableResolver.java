/*
 * Resolver hook that writes its tags into a caller-supplied name-to-Tag map and returns a boolean.
 */
package com.dravavia.lib.kyori.adventure.text.minimessage.tag.resolver;

import com.dravavia.lib.kyori.adventure.text.minimessage.tag.Tag;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

interface MappableResolver {
  boolean contributeToMap(final @NotNull Map<String, Tag> map);
}
