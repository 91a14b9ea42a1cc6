package com.dravavia.lib.kyori.adventure.util;

import com.dravavia.lib.kyori.adventure.builder.AbstractBuilder;

import org.jetbrains.annotations.CheckReturnValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A map for inheritance-aware registry.
 *
 */
public interface InheritanceAwareMap<C, V> {
  /**
   * Creates an empty map for inheritance-aware registry.
   *
   */
  @SuppressWarnings("unchecked")
  static <K, E> @NotNull InheritanceAwareMap<K, E> empty() {
    // One shared EMPTY instance serves every type pair. It holds no entries, and with and without
    // return new maps, so the unchecked cast never exposes a value of the wrong type.
    return (@NotNull InheritanceAwareMap<K, E>) InheritanceAwareMapImpl.EMPTY;
  }

  /**
   * Creates a builder for inheritance-aware registry.
   *
   */
  @SuppressWarnings("unchecked")
  static <K, E> @NotNull Builder<K, E> builder() {
    // Each call returns a new builder, so separate callers never share builder state.
    return new InheritanceAwareMapImpl.BuilderImpl<>();
  }

  /**
   * Creates a builder for inheritance-aware registry.
   *
   */
  @SuppressWarnings("unchecked")
  static <K, E> @NotNull Builder<K, E> builder(final @NotNull InheritanceAwareMap<? extends K, ? extends E> that) {
    // Entries typed as subtypes of K and E are only read here, when they are copied in, so viewing
    // that map as K, E fits this builder. The copied entries are the starting point: later put
    // calls overwrite them by key, and remove calls drop them.
    return new InheritanceAwareMapImpl.BuilderImpl<K, E>().putAll((InheritanceAwareMap<K, E>) that);
  }

  /**
   * Checks whether this map contains a registry of the given type.
   *
   * @param type a class to lookup
   * @return {@code true} if a registry matching the given class exists, {@code false} otherwise
   */
  boolean containsKey(final @NotNull Class<? extends C> type);

  /**
   * Gets a registry of the given type.
   *
   * @param type a class to lookup
   * @return a registry matching the given class, if any exist, {@code null} otherwise
   */
  @Nullable V get(final @NotNull Class<? extends C> type);

  /**
   * Creates a new inheritance-aware-registry map which contains the provided entry.
   *
   * <p>If another registry of the given {@code type} exists already, it will be overwritten but inheritance relationships will be retained.
   *
   * @param type     a key class
   * @param registry the registry to add
   * @return a new map containing the entry
   */
  @CheckReturnValue
  @NotNull InheritanceAwareMap<C, V> with(final @NotNull Class<? extends C> type, final @NotNull V registry);

  /**
   * Creates a new inheritance-aware-registry map which does not contain a registry of the given type.
   *
   * @param type the key class to remove
   * @return a new map not containing the entry
   */
  @CheckReturnValue
  @NotNull InheritanceAwareMap<C, V> without(final @NotNull Class<? extends C> type);

  /**
   * A builder for inheritance-aware registries.
   *
   */
  interface Builder<C, V> extends AbstractBuilder<InheritanceAwareMap<C, V>> {

    /**
     * Makes the registry strict. When strict, the {@link #put(Class, Object) insertion of non-unique registries will fail}.
     *
     * @param strict true if builders created by this builder should be "strict", whereby insertion of non-unique registries will fail
     * @return this builder (for chaining)
     */
    @NotNull Builder<C, V> strict(final boolean strict);

    /**
     * Adds a registry to the building inheritance-aware registry.
     *
     * <p>If another registry of the given {@code type} exists already, it will be overwritten but inheritance relationships will be retained, unless the builder is {@link #strict(boolean)}.
     *
     * @param type     the class to use as the key
     * @param registry a registry to add
     * @return this builder (for chaining)
     */
    @NotNull Builder<C, V> put(final @NotNull Class<? extends C> type, final @NotNull V registry);

    /**
     * Removes a registry from the building inheritance-aware registry.
     *
     * @param type     the class to use as the key
     * @return this builder (for chaining)
     */
    @NotNull Builder<C, V> remove(final @NotNull Class<? extends C> type);

    /**
     * Adds all registries from a registry map to this builder.
     *
     * <p>If any registry keys present in {@code that} are in this builder already, they will be overwritten.
     *
     * @param that the map to copy entries from
     * @return this builder (for chaining)
     */
    @NotNull Builder<C, V> putAll(final @NotNull InheritanceAwareMap<? extends C, ? extends V> that);
  }
}
