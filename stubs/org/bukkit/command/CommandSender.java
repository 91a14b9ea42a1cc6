/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
