/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Object value;

    /**
     * The owning plugin is ignored here.
     */
    public FixedMetadataValue(Plugin owningPlugin, Object value) { this.value = value; }

    @Override
    public String toString() { return String.valueOf(value); }
}
