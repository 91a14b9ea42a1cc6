/*
 * Base tag giving every subclass a final toString built by Internals.toString from its examinable
 * description.
 */
package com.dravavia.lib.kyori.adventure.text.minimessage.tag;

import com.dravavia.lib.kyori.adventure.internal.Internals;
import com.dravavia.lib.kyori.examination.Examinable;

abstract class AbstractTag implements Tag, Examinable {
  @Override
  public final String toString() {
    return Internals.toString(this);
  }
}
