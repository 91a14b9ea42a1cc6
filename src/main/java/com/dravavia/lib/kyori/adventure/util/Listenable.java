/*
 * Holds listeners for subclasses, which add and remove them through protected methods and notify
 * each one with forEachListener.
 */
package com.dravavia.lib.kyori.adventure.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public abstract class Listenable<L> {
  private final List<L> listeners = new CopyOnWriteArrayList<>();

  protected final void forEachListener(final @NotNull Consumer<L> consumer) {
    // Iteration walks a snapshot, so listeners may be added or removed during dispatch.
    for (final L listener : this.listeners) {
      consumer.accept(listener);
    }
  }

  protected final void addListener0(final @NotNull L listener) {
    this.listeners.add(listener);
  }

  protected final void removeListener0(final @NotNull L listener) {
    this.listeners.remove(listener);
  }
}
