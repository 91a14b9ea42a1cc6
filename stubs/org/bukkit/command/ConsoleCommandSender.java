/* Stand-in for the Paper/Bukkit server API (see README): only what the Karma plugin calls. */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import standin.StandInServer;

/** The server console: it has every permission and prints what it is sent. */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) { StandInServer.print("[console] " + message); }

    @Override
    public void sendMessage(Component message) { sendMessage(StandInServer.text(message)); }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public String getName() { return "CONSOLE"; }
}
