package com.dravavia.lib.kyori.adventure.text.minimessage.tag;

import org.jetbrains.annotations.ApiStatus;

/**
 * A tag used to influence the parser.
 *
 */
@ApiStatus.NonExtendable
public interface ParserDirective extends Tag {
  /**
   * Resets the parser state.
   */
  Tag RESET = new ParserDirective() {
    // RESET carries no state, so a fixed readable name replaces the default class-and-hash string.
    @Override
    public String toString() {
      return "ParserDirective.RESET";
    }
  };
}
